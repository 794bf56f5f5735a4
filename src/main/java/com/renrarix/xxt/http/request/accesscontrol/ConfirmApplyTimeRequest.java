/*
 * Sets up a ConfirmApplyTime call on the URL_TYPE_ACCESSCONTROL host type that always sends the
 * token, ID and teacher state, and adds the confirmed times and the memo only when they are given.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.normal.StringUtil;

public class ConfirmApplyTimeRequest extends HttpRequest
{

	public ConfirmApplyTimeRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id,
			String confiredBeginTime, String confiredEndTime, int teacherState, String memo)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "ConfirmApplyTime";
		mParams.put("Token", token);
		mParams.put("ID", id + "");
		// Both times are sent only as a pair. If either one is empty, neither is sent.
		if (!StringUtil.isEmpty(confiredBeginTime) && !StringUtil.isEmpty(confiredEndTime))
		{
			mParams.put("confirmedBeginTime", confiredBeginTime);
			mParams.put("confirmedEndTime", confiredEndTime);
		}
		mParams.put("teacherState", teacherState + "");
		// The memo is left out when empty, so a call with no times and no memo sends only Token,
		// ID and teacherState.
		if (!StringUtil.isEmpty(memo))
		{
			mParams.put("memo", memo);
		}
	}
}
