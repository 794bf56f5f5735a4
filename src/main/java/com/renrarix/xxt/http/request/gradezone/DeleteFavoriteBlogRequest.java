/*
 * Builds the DeleteFavoriteBlog request, removing by an id sent under Id, whereas
 * AddFavoriteBlogRequest sends its id under BlogId.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeleteFavoriteBlogRequest extends HttpRequest
{

	public DeleteFavoriteBlogRequest(Class<? extends BaseEntity> clazz, String token, int id)
	{

		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "DeleteFavoriteBlog";
		mParams.put("Token", token);
		mParams.put("Id", "" + id);

	}

}
