/*
 * Describes the GetContact call on the DCS host type, fetching the contact whose id is given
 * together with the token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class PersonDetailInfoRequest extends HttpRequest
{
	public PersonDetailInfoRequest(Class<? extends BaseEntity> clasz, String token, String id)
	{
		mBaseEntityClass = clasz;
		mHostAddressType = URL_TYPE_DCS;

		mUrl = "GetContact";

		mParams.put("Token", token);
		mParams.put("id", id);
	}
}
