/*
 * Describes the GetOnlineSms call on the SSL host type, sending only the token; the reply is
 * parsed into the entity class passed in.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetOnlineSmsRequest extends HttpRequest
{
	public GetOnlineSmsRequest(Class<? extends BaseEntity> clasz, String token)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetOnlineSms";

		mParams.put("Token", token);
	}
}
