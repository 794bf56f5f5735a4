/*
 * Describes a call to GetSchoolBanner on the app-info host with the token and an organization
 * code.
 */
package com.renrarix.xxt.http.request.homepageinfo;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取学校轮播图列表
 * 
 * 
 */
public class GetSchoolBannerRequest extends HttpRequest
{
	public GetSchoolBannerRequest(Class<? extends BaseEntity> baseEntityClass, String token, String authCode)
	{
		super();
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_APP_INFO;
		mUrl = "GetSchoolBanner";
		mParams.put("Token", token);
		// The authCode argument is sent under the key OrgCode, so the value passed here is what
		// the server receives as the organization code.
		mParams.put("OrgCode", authCode);
	}
}
