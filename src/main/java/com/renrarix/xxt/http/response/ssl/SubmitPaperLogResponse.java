/*
 * Marks a reply by its type only; it adds nothing to HttpResponse except a serial version id.
 */
package com.renrarix.xxt.http.response.ssl;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SubmitPaperLogResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public SubmitPaperLogResponse() {
		super();
	}
}
