/*
 * Describes a call to the GetMyCardFunction2 endpoint on the app-info host whose only parameter is
 * the token, unlike the sibling request that also sends an organization code.
 */
package com.renrarix.xxt.http.request.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 请求扫卡功能
 * 
 *
 */
public class GetMyCardFunction2Request extends HttpRequest
{

	public GetMyCardFunction2Request(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_APP_INFO;
		mUrl = "GetMyCardFunction2";

		mParams.put("Token", token);
	}
}
