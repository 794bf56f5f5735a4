/*
 * HttpResponse subtype that adds only a serial version id and a default constructor.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetWrongCategoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public GetWrongCategoryResponse() {
		super();
	}
}
