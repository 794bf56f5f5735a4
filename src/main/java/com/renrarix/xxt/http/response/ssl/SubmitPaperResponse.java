/*
 * Response type with no fields of its own, told apart from other HttpResponse subclasses only by
 * its class.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SubmitPaperResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public SubmitPaperResponse() {
		super();
	}
}
