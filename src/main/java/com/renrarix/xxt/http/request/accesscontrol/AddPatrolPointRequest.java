/*
 * Sets up an AddPatrolPoint call on the URL_TYPE_ACCESSCONTROL host type that sends the token,
 * name, code, memo and an image string.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddPatrolPointRequest extends HttpRequest
{

	public AddPatrolPointRequest(Class<? extends BaseEntity> baseEntityClass, String token, String name, String code, String memo, String Img)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "AddPatrolPoint";
		mParams.put("Token", token);
		mParams.put("name", name);
		mParams.put("code", code);
		// Img is sent as the caller's string, unlike the long image values in the student in and
		// out requests.
		mParams.put("Img", Img);
		mParams.put("memo", memo);
	}

}
