/*
 * Empty HttpResponse subtype; it carries nothing beyond what the base class holds.
 */
package com.renrarix.xxt.http.response.timing;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SubmitTimingMessageResponse extends HttpResponse{

	private static final long serialVersionUID = 1L;

	public SubmitTimingMessageResponse() {
		super();
	}
}
