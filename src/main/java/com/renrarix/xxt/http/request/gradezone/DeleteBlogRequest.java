/*
 * Builds the DeleteBlog request on the CS host type, sending the token and the blog id as a
 * decimal string under Id.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeleteBlogRequest extends HttpRequest
{

	public DeleteBlogRequest(Class<? extends BaseEntity> clazz, String token, int id)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "DeleteBlog";
		mParams.put("Token", token);
		mParams.put("Id", "" + id);
	}

}
