/*
 * Describes the Login call on the SSL host type with org code, user name, password, mobile and
 * check code; the key spellings Orgcode and Username match ActivateRequest, not
 * BindingMobileRequest.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class LoginRequest extends HttpRequest
{
	public LoginRequest(Class<? extends BaseEntity> clasz, String orgCode, String userName, String password, String mobile, String checkCode)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "Login";

		mParams.put("Orgcode", orgCode);
		mParams.put("Username", userName);
		mParams.put("Password", password);
		mParams.put("Mobile", mobile);
		mParams.put("CheckCode", checkCode);
	}
}
