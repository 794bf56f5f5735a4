/*
 * Holds one boolean fixed at construction and reported by isHomeCheck; with no setter, it cannot
 * change afterwards.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class CheckVersionResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private boolean mHomeCheck;
	
	public CheckVersionResponse(boolean homeCheck) {
		mHomeCheck = homeCheck;
	}
	
	public boolean isHomeCheck() {
		return mHomeCheck;
	}
}
