package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class AddBlogCommentResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mBlogId;

	private String mComment;

	private int mCategory;

	/**
	 * Keeps the blog id, the comment text and its category, so the screen can add the comment locally.
	 */
	public AddBlogCommentResponse(int blogId, String comment, int category) {
		super();
		mBlogId = blogId;
		mComment = comment;
		mCategory = category;
	}

	public int getBlogId() {
		return mBlogId;
	}

	public String getComment() {
		return mComment;
	}

	public int getCategory() {
		return mCategory;
	}
}
