/*
 * Builds the GetBlogComments request for one blog, with Type fixed at "1" and the blog id under
 * the BlogID key.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetBlogCommentsRequest extends HttpRequest
{
	public GetBlogCommentsRequest(Class<? extends BaseEntity> clazz, String token, int blogId )
	{

		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "GetBlogComments";
		mParams.put("Token", token);
		mParams.put("Type", "1");
		mParams.put("BlogID", blogId + "");
		// pageIndex is always "-1" here; no page is chosen by the caller.
		mParams.put("pageIndex", "-1");

	}

}
