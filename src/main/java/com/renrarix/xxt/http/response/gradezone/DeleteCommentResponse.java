/*
 * HttpResponse subclass that carries a blog id and a comment id. Both are fixed at construction
 * and read through their getters, and it adds no other behavior.
 */
package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class DeleteCommentResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mBlogId;

	private int mCommentId;

	public DeleteCommentResponse(int blogId, int commentId) {
		super();
		mBlogId = blogId;
		mCommentId = commentId;
	}

	public int getBlogId() {
		return mBlogId;
	}

	public int getCommentId() {
		return mCommentId;
	}
}
