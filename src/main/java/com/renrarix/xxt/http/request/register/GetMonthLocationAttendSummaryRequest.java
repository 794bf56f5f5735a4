/*
 * Describes a GetMonthLocationAttendSummary call on the card host with the token and a month.
 */
package com.renrarix.xxt.http.request.register;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取地点限制考勤的月摘要
 * 
 * 
 */
public class GetMonthLocationAttendSummaryRequest extends HttpRequest
{
	public GetMonthLocationAttendSummaryRequest(Class<? extends BaseEntity> baseEntityClass, String token, String month)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_CARD;
		mUrl = "GetMonthLocationAttendSummary";

		mParams.put("Token", token);
		// The month argument goes out under the key Date, the same key the record request uses for
		// its date argument.
		mParams.put("Date", month);
	}

}
