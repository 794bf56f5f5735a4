/*
 * Carries back, read-only, the timing id it was built with; apart from that id it adds no state to
 * HttpResponse.
 */
package com.renrarix.xxt.http.response.timing;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 删除定时消息历史响应对象
 */
public class DeleteTimingMessageHistoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mTimingId;

	public DeleteTimingMessageHistoryResponse(int timingId) {
		super();
		mTimingId = timingId;
	}

	public int getTimingId() {
		return mTimingId;
	}
}
