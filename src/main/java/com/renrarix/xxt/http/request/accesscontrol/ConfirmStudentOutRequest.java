/*
 * Sets up a ConfirmStudentOut call on the URL_TYPE_ACCESSCONTROL host type that sends the token, a
 * record ID as decimal text and the teacher state, plus an optional memo.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;

public class ConfirmStudentOutRequest extends HttpRequest
{

	public ConfirmStudentOutRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id, int teacherState, String memo)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "ConfirmStudentOut";
		mParams.put("Token", token);
		mParams.put("ID", id + "");
		// teacherState is always sent as decimal text, while memo is added
		// only when non-empty.
		mParams.put("teacherState", teacherState + "");
		if (!StringUtil.isEmpty(memo))
		{
			mParams.put("memo", memo);
		}
	}
}
