/*
 * Describes the GetUserByMobile call, which needs no token and clears mNeedHeadInfo; the mobile
 * number is its only parameter.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 根据手机号获取用户接口
 * 
 */
public class GetUserByMobileRequest extends HttpRequest
{
	public GetUserByMobileRequest(Class<? extends BaseEntity> clasz, String mobile)
	{
		mNeedHeadInfo = false;
		mBaseEntityClass = clasz;

		mUrl = "GetUserByMobile";

		mParams.put("Mobile", mobile);
	}
}
