/*
 * Adds no state to HttpResponse; only its type identifies this response.
 */
package com.renrarix.xxt.http.response.timing;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * 获取定时消息响应对象
 */
public class GetTimingMessageResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public GetTimingMessageResponse() {
		super();
	}
}
