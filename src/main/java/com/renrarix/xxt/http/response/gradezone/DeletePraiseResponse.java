/*
 * HttpResponse subclass that carries an item id and a praise id. Both are fixed at construction
 * and read through their getters, and it adds no other behavior.
 */
package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DeletePraiseResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mGZNewId;

	private int mPraiseId;

	public DeletePraiseResponse(int gzNewId, int praiseId) {
		super();
		mGZNewId = gzNewId;
		mPraiseId = praiseId;
	}

	public int getGZNewId() {
		return mGZNewId;
	}

	public int getPraiseId() {
		return mPraiseId;
	}
}
