/*
 * Builds the AddPraise request; its id argument goes out under the BlogId key, while
 * DeletePraiseRequest sends its id under Id.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddPraiseRequest extends HttpRequest
{

	public AddPraiseRequest(Class<? extends BaseEntity> clazz, String token, int id)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "AddPraise";
		mParams.put("Token", token);
		mParams.put("BlogId", "" + id);
	}
}
