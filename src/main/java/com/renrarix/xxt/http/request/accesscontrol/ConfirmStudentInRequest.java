/*
 * Sets up a ConfirmStudentIn call on the URL_TYPE_ACCESSCONTROL host type that sends the token and
 * a record ID, turned from a long into decimal text, plus an optional memo.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;

public class ConfirmStudentInRequest extends HttpRequest
{

	public ConfirmStudentInRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id, String memo)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "ConfirmStudentIn";
		mParams.put("Token", token);
		mParams.put("ID", id + "");
		// memo is omitted when empty. Unlike the out request, no
		// teacherState is sent.
		if (!StringUtil.isEmpty(memo))
		{
			mParams.put("memo", memo);
		}
	}
}
