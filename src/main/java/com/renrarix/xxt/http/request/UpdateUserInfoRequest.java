/*
 * Sets up an UpdateUserInfo call on the URL_TYPE_SSL host type that starts with only the token.
 * Callers then add whichever fields they want to change through the setter methods.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class UpdateUserInfoRequest extends HttpRequest
{

	public UpdateUserInfoRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_SSL;
		mUrl = "UpdateUserInfo";
		mParams.put("Token", token);
	}

	/**
	 * Each setter adds one field to the same parameter set the constructor started. Fields whose
	 * setter is never called are not sent.
	 */
	public void updatePhone(String phone)
	{
		mParams.put("mobile", phone);
	}

	public void updatePassword(String password)
	{
		mParams.put("password", password);
	}

	public void updateWebSign(String sign)
	{
		mParams.put("webSign", sign);
	}

	public void updateUserName(String userName)
	{
		mParams.put("userName", userName);
	}

	public void setCheckCode(String checkCode)
	{
		mParams.put("CheckCode", checkCode);
	}
}
