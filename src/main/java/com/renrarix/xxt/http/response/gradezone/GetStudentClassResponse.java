package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

/**
 * Empty HttpResponse subclass: no fields or overrides beyond its own serialVersionUID.
 */
public class GetStudentClassResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public GetStudentClassResponse() {
		super();
	}
}
