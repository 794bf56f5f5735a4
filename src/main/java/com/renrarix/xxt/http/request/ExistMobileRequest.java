/*
 * Describes the ExistMobile call, sent without a token and with mNeedHeadInfo cleared; beside the
 * mobile number it always sends the fixed OS and ClientVer values shown.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 检查手机是否存在接口
 * 
 */
public class ExistMobileRequest extends HttpRequest
{
	public ExistMobileRequest(Class<? extends BaseEntity> clasz, String mobile)
	{
		mNeedHeadInfo = false;
		mBaseEntityClass = clasz;

		mUrl = "ExistMobile";

		mParams.put("Mobile", mobile);
		mParams.put("OS", "2");
		mParams.put("ClientVer", "5.4.5");
	}
}
