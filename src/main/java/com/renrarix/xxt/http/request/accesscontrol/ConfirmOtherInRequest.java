/*
 * Sets up a ConfirmOtherIn call on the URL_TYPE_ACCESSCONTROL host type that sends the token, ID
 * and teacher state, plus an optional memo.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;

public class ConfirmOtherInRequest extends HttpRequest
{

	public ConfirmOtherInRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id, int teacherState, String pass)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "ConfirmOtherIn";
		mParams.put("Token", token);
		mParams.put("ID", id + "");
		mParams.put("teacherState", teacherState + "");
		// The pass argument is sent under the key memo, and only when it is non-empty.
		if (!StringUtil.isEmpty(pass))
		{
			mParams.put("memo", pass);
		}
	}
}
