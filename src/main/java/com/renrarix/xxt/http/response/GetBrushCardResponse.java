/*
 * Carries an int type fixed at construction and read back through getType; no setter exists.
 */
package com.renrarix.xxt.http.response;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetBrushCardResponse extends HttpResponse {
	private static final long serialVersionUID = 1L;
	private int mType;
	
	public GetBrushCardResponse(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}
}
