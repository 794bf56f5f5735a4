/*
 * Sets up a GetUserInfo call on the URL_TYPE_SSL host type whose only parameter is the token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UserInfoRequest extends HttpRequest
{

	public UserInfoRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_SSL;
		mUrl = "GetUserInfo";
		mParams.put("Token", token);
	}

}
