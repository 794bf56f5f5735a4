/*
 * Describes the CheckToken call on the SSL host type, whose only parameter is the token being
 * checked.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class CheckTokenRequest extends HttpRequest
{
	public CheckTokenRequest(Class<? extends BaseEntity> clsz, String token)
	{
		mBaseEntityClass = clsz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "CheckToken";

		mParams.put("Token", token);
	}
}
