/*
 * Typed marker over HttpResponse with no fields or logic of its own.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class AddWrongCategoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public AddWrongCategoryResponse() {
		super();
	}
}
