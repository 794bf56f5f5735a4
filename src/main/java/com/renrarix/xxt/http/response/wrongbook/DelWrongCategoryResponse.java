/*
 * Stores one int id from the constructor and exposes it through a single getter.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DelWrongCategoryResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mId;

	public DelWrongCategoryResponse(int id) {
		super();
		mId = id;
	}

	/**
	 * Returns the id passed to the constructor.
	 */
	public int getCourseId() {
		return mId;
	}
}
