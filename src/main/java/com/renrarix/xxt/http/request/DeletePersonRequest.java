/*
 * Describes the DeleteContact call on the DCS host type, removing the contact whose id is given
 * along with the token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeletePersonRequest extends HttpRequest
{
	public DeletePersonRequest(Class<? extends BaseEntity> clasz, String token, String id)
	{
		mBaseEntityClass = clasz;
		mHostAddressType = URL_TYPE_DCS;

		mUrl = "DeleteContact";

		mParams.put("Token", token);
		mParams.put("id", id);
	}
}
