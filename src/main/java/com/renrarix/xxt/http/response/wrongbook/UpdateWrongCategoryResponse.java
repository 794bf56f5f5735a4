/*
 * No fields beyond the serial version id; the class type alone identifies this response.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class UpdateWrongCategoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public UpdateWrongCategoryResponse() {
		super();
	}
}
