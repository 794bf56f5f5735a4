/*
 * Describes a GetUnpayCount call on host type 7 whose only parameter is the token.
 */
package com.renrarix.xxt.http.request.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取未支付订单数
 * 
 *
 */
public class GetUnpayCountRequest extends HttpRequest
{

	public GetUnpayCountRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = 7;
		mUrl = "GetUnpayCount";

		mParams.put("Token", token);
	}
}
