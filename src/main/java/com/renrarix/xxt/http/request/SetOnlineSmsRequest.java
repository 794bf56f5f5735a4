/*
 * Sets up a SetOnlineSms call on the URL_TYPE_SSL host type that sends the token and an online-SMS
 * flag.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SetOnlineSmsRequest extends HttpRequest
{

	public SetOnlineSmsRequest(Class<? extends BaseEntity> baseEntityClass, String token, int onlineSms)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_SSL;
		mUrl = "SetOnlineSms";
		mParams.put("Token", token);
		// The int is sent as decimal text, so 1 becomes "1".
		mParams.put("OnlineSms", onlineSms + "");
	}

}
