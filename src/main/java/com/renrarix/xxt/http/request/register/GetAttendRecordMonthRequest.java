/*
 * Describes a GetAttendRecordMonth call on the card host that sends only the token; no month or
 * date parameter is passed.
 */
package com.renrarix.xxt.http.request.register;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取月度员工考勤
 * 
 *
 */
public class GetAttendRecordMonthRequest extends HttpRequest
{

	public GetAttendRecordMonthRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_CARD;
		mUrl = "GetAttendRecordMonth";

		mParams.put("Token", token);
	}
}
