/*
 * Describes a GetPayState call on host type 7, sending the token and the caller's Code value
 * unchanged.
 */
package com.renrarix.xxt.http.request.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取支付状态
 * 
 *
 */
public class GetPayStateRequest extends HttpRequest
{

	public GetPayStateRequest(Class<? extends BaseEntity> baseEntityClass, String token, String Code)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = 7;
		mUrl = "GetPayState";

		mParams.put("Token", token);
		mParams.put("Code", Code);
	}
}
