/*
 * Builds the AddBlogComment request on the CS host type, with the blog id and category turned into
 * decimal strings, for example 7 becomes "7".
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddBlogCommentRequest extends HttpRequest
{

	public AddBlogCommentRequest(Class<? extends BaseEntity> calzz, String token, int blogId, String content, String msgSn, int category)
	{

		mBaseEntityClass = calzz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "AddBlogComment";
		mParams.put("Token", token);
		// Type is fixed at "1", the same value GetBlogCommentsRequest sends.
		mParams.put("Type", "1");
		mParams.put("blogID", blogId + "");
		mParams.put("Content", content);
		mParams.put("ReceivedMsgSN", msgSn);
		mParams.put("Category", category + "");

	}

}
