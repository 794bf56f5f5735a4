/*
 * Empty HttpResponse subclass adding no fields or overrides, only a serialVersionUID of its own.
 */
package com.renrarix.xxt.http.response.chat;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SumbitCallTalkTimeResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public SumbitCallTalkTimeResponse() {
		super();
	}
}
