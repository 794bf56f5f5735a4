/*
 * Describes the GetPersonInfo call on the SSL host type, looking up the person whose SN is given,
 * sent together with the token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPersonInfoRequest extends HttpRequest
{
	public GetPersonInfoRequest(Class<? extends BaseEntity> clasz, String token, String sn)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetPersonInfo";

		mParams.put("Token", token);
		mParams.put("SN", sn);
	}
}
