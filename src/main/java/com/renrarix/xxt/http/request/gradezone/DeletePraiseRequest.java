/*
 * Builds the DeletePraise request on the CS host type; the int id becomes a decimal string, for
 * example 15 is sent as "15".
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeletePraiseRequest extends HttpRequest
{

	public DeletePraiseRequest(Class<? extends BaseEntity> clazz, String token, int id)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "DeletePraise";
		mParams.put("Token", token);
		mParams.put("Id", "" + id);
	}

}
