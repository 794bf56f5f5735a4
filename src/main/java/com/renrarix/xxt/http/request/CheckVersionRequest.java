/*
 * Describes the GetVersion call on the SSL host type; it sends only the token, and the reply goes
 * to the given entity class.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class CheckVersionRequest extends HttpRequest
{
	public CheckVersionRequest(Class<? extends BaseEntity> clsz, String token)
	{
		mBaseEntityClass = clsz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetVersion";

		mParams.put("Token", token);
	}
}
