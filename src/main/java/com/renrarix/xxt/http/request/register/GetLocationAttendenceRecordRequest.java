/*
 * Describes a GetLocationAttendenceRecord call on the card host with the token and a date string,
 * passed through unformatted under the key Date.
 */
package com.renrarix.xxt.http.request.register;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取地点限制考勤的考勤记录
 * 
 *
 */
public class GetLocationAttendenceRecordRequest extends HttpRequest
{

	public GetLocationAttendenceRecordRequest(Class<? extends BaseEntity> baseEntityClass, String token, String date)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_CARD;
		mUrl = "GetLocationAttendenceRecord";

		mParams.put("Token", token);
		mParams.put("Date", date);
	}
}
