/*
 * Sends the token and a power code to CheckUserPower on the URL_TYPE_ACCESSCONTROL host type.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 检查用户权限
 * 
 */
public class CheckUserPowerRequest extends HttpRequest
{

	public CheckUserPowerRequest(Class<? extends BaseEntity> baseEntityClass, String token, String powerCode)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "CheckUserPower";
		mParams.put("Token", token);
		// The power code is passed through unchanged, and no check is done here.
		mParams.put("PowerCode", powerCode);
	}
}
