/*
 * Describes the CheckCode call, sending the mobile number and the entered code under the
 * lower-case key checkcode; it clears mNeedHeadInfo and sets no host type.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 短信验证码验证接口
 * 
 */
public class CheckCodeRequest extends HttpRequest
{
	public CheckCodeRequest(Class<? extends BaseEntity> clasz, String mobile, String checkCode)
	{
		mNeedHeadInfo = false;
		mBaseEntityClass = clasz;

		mUrl = "CheckCode";

		mParams.put("Mobile", mobile);
		mParams.put("checkcode", checkCode);
	}
}
