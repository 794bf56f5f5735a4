/*
 * Response for a pay list request that keeps the int type it was built with, for a handler to read
 * back.
 */
package com.renrarix.xxt.http.response.onlinepay;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPayListResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private int mType = 0;
	
	public GetPayListResponse(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}

}
