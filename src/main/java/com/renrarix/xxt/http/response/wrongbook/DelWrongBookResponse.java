/*
 * Keeps the int wrong-book id given at construction and returns it unchanged from getWrongBookId;
 * nothing else is stored.
 */
package com.renrarix.xxt.http.response.wrongbook;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DelWrongBookResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mWrongBookId;

	public DelWrongBookResponse(int wrongBookId) {
		super();
		mWrongBookId = wrongBookId;
	}

	public int getWrongBookId() {
		return mWrongBookId;
	}
}
