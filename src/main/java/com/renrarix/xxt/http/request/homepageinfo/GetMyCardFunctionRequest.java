/*
 * Describes a call to the GetMyCardFunction endpoint on the app-info host with the token and
 * organization code, and stores the caller's BaseEntity subclass in mBaseEntityClass.
 */
package com.renrarix.xxt.http.request.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 请求扫卡功能
 * 
 *
 */
public class GetMyCardFunctionRequest extends HttpRequest
{

	public GetMyCardFunctionRequest(Class<? extends BaseEntity> baseEntityClass, String token, String orgCode)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_APP_INFO;
		mUrl = "GetMyCardFunction";

		mParams.put("Token", token);
		mParams.put("OrgCode", orgCode);
	}
}
