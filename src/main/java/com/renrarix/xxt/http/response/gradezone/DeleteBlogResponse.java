/*
 * HttpResponse subclass that carries one int id, fixed at construction and read through
 * getGZNewId. It adds no other behavior.
 */
package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DeleteBlogResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mGZNewId;

	public DeleteBlogResponse(int gzNewId) {
		super();
		mGZNewId = gzNewId;
	}

	public int getGZNewId() {
		return mGZNewId;
	}
}
