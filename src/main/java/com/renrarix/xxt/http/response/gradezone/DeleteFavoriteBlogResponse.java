/*
 * HttpResponse subclass that carries one int id, fixed at construction and read through
 * getGZFavId. It adds no other behavior.
 */
package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DeleteFavoriteBlogResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mGZFavId;

	public DeleteFavoriteBlogResponse(int gzFavId) {
		super();
		mGZFavId = gzFavId;
	}

	public int getGZFavId() {
		return mGZFavId;
	}
}
