/*
 * Empty HttpResponse subclass that adds no fields or overrides, only its own serialVersionUID.
 */
package com.renrarix.xxt.http.response.familyinfo;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class SubmitFamilyPhotosResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	public SubmitFamilyPhotosResponse() {
		super();
	}
}
