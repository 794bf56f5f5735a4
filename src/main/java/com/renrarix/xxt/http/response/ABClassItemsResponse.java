/*
 * Response type that holds one string passed to its constructor and returns it unchanged from
 * getSN, with no setter.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class ABClassItemsResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private String mSN;
	
	public ABClassItemsResponse(String sn) {
		mSN = sn;
	}
	
	
	public String getSN() {
		return mSN;
	}
}
