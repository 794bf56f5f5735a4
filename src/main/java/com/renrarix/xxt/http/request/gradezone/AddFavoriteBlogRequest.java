/*
 * Builds the AddFavoriteBlog request on the CS host type; the int blog id goes out as a decimal
 * string under BlogId, alongside the token.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddFavoriteBlogRequest extends HttpRequest
{

	public AddFavoriteBlogRequest(Class<? extends BaseEntity> clazz, String token, int blogId)
	{

		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "AddFavoriteBlog";
		mParams.put("Token", token);
		mParams.put("BlogId", blogId + "");
	}

}
