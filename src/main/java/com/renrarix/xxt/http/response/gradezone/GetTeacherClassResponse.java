package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * Empty HttpResponse subclass adding no fields or overrides, only a serialVersionUID of its own.
 */
public class GetTeacherClassResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public GetTeacherClassResponse() {
		super();
	}
}
