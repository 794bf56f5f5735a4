/*
 * Builds the GetFavoriteBlogs request on the CS host type from a token, the favorite blog id and
 * one int argument.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetFavoriteBlogsRequest extends HttpRequest
{

	public GetFavoriteBlogsRequest(Class<? extends BaseEntity> clazz, String token,int pageIndex, int favoriteBlogId)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "GetFavoriteBlogs";
		mParams.put("Token", token);
		// The favorite blog id goes under the lower-case key id.
		mParams.put("id", "" + favoriteBlogId);
		mParams.put("PageSize", "" + pageIndex);
		// PageIndex is always sent as "1".
		mParams.put("PageIndex", "1");
	}

}
