/*
 * Sets up an AddApply call on the URL_TYPE_ACCESSCONTROL host type that sends the token, teacher
 * SN, date, begin and end times and a reason.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddApplyRequest extends HttpRequest
{

	public AddApplyRequest(Class<? extends BaseEntity> baseEntityClass, String token, String teacherSN, String applyDate, String beginTime, String endTime, String reason)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "AddApply";
		mParams.put("Token", token);
		mParams.put("TeacherSN", teacherSN);
		// The date and both times are passed on as the given strings, and no format check is done
		// here.
		mParams.put("ApplyDate", applyDate);
		mParams.put("BeginTime", beginTime);
		mParams.put("EndTime", endTime);
		mParams.put("Reason", reason);
	}

}
