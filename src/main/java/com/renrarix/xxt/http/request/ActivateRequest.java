/*
 * Describes the ActivateUser call, which sends org code, SN, user name, password and mobile, with
 * no token. It clears mNeedHeadInfo and sets no host type, so whatever HttpRequest assigns stays
 * in effect.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 用户激活接口
 * 
 */
public class ActivateRequest extends HttpRequest
{
	public ActivateRequest(Class<? extends BaseEntity> clasz, String orgCode, String sn, String userName, String password, String mobile)
	{
		mNeedHeadInfo = false;
		mBaseEntityClass = clasz;

		mUrl = "ActivateUser";

		mParams.put("Orgcode", orgCode);
		mParams.put("SN", sn);
		mParams.put("Username", userName);
		mParams.put("Password", password);
		mParams.put("Mobile", mobile);
	}
}
