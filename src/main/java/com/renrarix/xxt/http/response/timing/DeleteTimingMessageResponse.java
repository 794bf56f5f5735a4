/*
 * Holds the timing id passed to its constructor and returns it from getTimingId; the value never
 * changes afterwards.
 */
package com.renrarix.xxt.http.response.timing;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DeleteTimingMessageResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mTimingId;

	public DeleteTimingMessageResponse(int timingId) {
		super();
		mTimingId = timingId;
	}

	public int getTimingId() {
		return mTimingId;
	}
}
