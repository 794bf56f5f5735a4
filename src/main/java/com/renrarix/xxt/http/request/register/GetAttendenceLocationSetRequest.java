/*
 * Describes a call on the card host to the endpoint GetAttendLocationSet, whose name differs from
 * the class name, with only the token.
 */
package com.renrarix.xxt.http.request.register;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取地点限制考勤
 * 
 *
 */
public class GetAttendenceLocationSetRequest extends HttpRequest
{

	public GetAttendenceLocationSetRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_CARD;
		mUrl = "GetAttendLocationSet";

		mParams.put("Token", token);
	}
}
