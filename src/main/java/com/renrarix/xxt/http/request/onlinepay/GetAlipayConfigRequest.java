/*
 * Describes a GetAlipayConfig call carrying only the token.
 */
package com.renrarix.xxt.http.request.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取支付宝配置
 */
public class GetAlipayConfigRequest extends HttpRequest
{

	public GetAlipayConfigRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		// The host type is the literal 7, the same value each payment request in this package
		// sets.
		mHostAddressType = 7;
		mUrl = "GetAlipayConfig";

		mParams.put("Token", token);
	}

}
