/*
 * Subclass of HttpResponse that adds only a serial version id and a no-argument constructor.
 */
package com.renrarix.xxt.http.response.timing;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 获取定时消息历史响应对象
 */
public class GetTimingMessageHistoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public GetTimingMessageHistoryResponse() {
		super();
	}
}
