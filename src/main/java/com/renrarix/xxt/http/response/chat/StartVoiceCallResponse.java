/*
 * Empty HttpResponse subclass: no fields or overrides beyond its own serialVersionUID.
 */
package com.renrarix.xxt.http.response.chat;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class StartVoiceCallResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public StartVoiceCallResponse() {
		super();
	}
}
