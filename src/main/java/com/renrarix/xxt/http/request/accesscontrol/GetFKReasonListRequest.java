/*
 * Sets up a GetFKReasonList call on the URL_TYPE_ACCESSCONTROL host type that sends the token and
 * a keyCode string.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetFKReasonListRequest extends HttpRequest
{

	public GetFKReasonListRequest(Class<? extends BaseEntity> baseEntityClass, String token, String keyCode)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "GetFKReasonList";
		mParams.put("Token", token);
		mParams.put("keyCode", keyCode);
	}
}
