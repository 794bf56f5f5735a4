/*
 * Response for a push service list request that keeps the int sp type it was built with.
 */
package com.renrarix.xxt.http.response.sp;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPushSvrListResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private int mSpType = 0;

	public int getSpType() {
		return mSpType;
	}

	public GetPushSvrListResponse(int spType) {
		mSpType = spType;
	}
	
}
