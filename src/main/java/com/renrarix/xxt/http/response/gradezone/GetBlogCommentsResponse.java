/*
 * HttpResponse subclass that carries one blog id, fixed at construction and read through
 * getBlogId. It adds no other behavior.
 */
package com.renrarix.xxt.http.response.gradezone;

import com.renrarix.xxt.util.network.http.HttpResponse;

public class GetBlogCommentsResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	private int mBlogId;

	public GetBlogCommentsResponse(int blogId) {
		super();
		mBlogId = blogId;
	}

	public int getBlogId() {
		return mBlogId;
	}
}
