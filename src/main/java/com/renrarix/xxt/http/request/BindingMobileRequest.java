/*
 * Describes the BindingMobile call on the SSL host type, which sends org code, user name,
 * password, mobile and the check code entered by the user; the entity class passed in receives the
 * parsed reply.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 验证绑定手机接口
 *
 */
public class BindingMobileRequest extends HttpRequest
{
	public BindingMobileRequest(Class<? extends BaseEntity> bindingMobileEntityClass, String OrgCode, String userName, String password, String mobile, String CheckCode)
	{
		mBaseEntityClass = bindingMobileEntityClass;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "BindingMobile";

		mParams.put("OrgCode", OrgCode);
		mParams.put("UserName", userName);
		mParams.put("Password", password);
		mParams.put("Mobile", mobile);
		mParams.put("CheckCode", CheckCode);
	}
}
