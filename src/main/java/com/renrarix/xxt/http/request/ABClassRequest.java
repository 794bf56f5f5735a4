/*
 * Describes the class address book call GetSmsClass on the SSL host type, sending the token and
 * the caller's ActionType unchanged; the reply is parsed into the given entity class.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 班级通讯录接口
 * 
 */
public class ABClassRequest extends HttpRequest
{
	public ABClassRequest(Class<? extends BaseEntity> clasz, String token, String actionType)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetSmsClass";

		mParams.put("Token", token);
		mParams.put("ActionType", actionType);
	}
}
