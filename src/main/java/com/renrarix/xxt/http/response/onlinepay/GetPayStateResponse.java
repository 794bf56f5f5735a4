/*
 * Response for a pay state request. It stores the timestamp passed in at construction and returns
 * it through getTimestamp.
 */
package com.renrarix.xxt.http.response.onlinepay;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetPayStateResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private long mTimestamp = 0;
	
	public long getTimestamp() {
		return mTimestamp;
	}

	public GetPayStateResponse(long timestamp) {
		mTimestamp = timestamp;
	}
	
}
