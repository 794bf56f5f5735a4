/*
 * Describes a GetLocationRecordDay call on the card host with the token and a location-set id.
 */
package com.renrarix.xxt.http.request.register;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取地点限制考勤一天的考勤记录
 * 
 *
 */
public class GetLocationRecordDayRequest extends HttpRequest
{

	public GetLocationRecordDayRequest(Class<? extends BaseEntity> baseEntityClass, String token, String attendLocationSetId)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_CARD;
		mUrl = "GetLocationRecordDay";

		mParams.put("Token", token);
		// The key is AttendLocationSetID with a capital ID, the same key the submit request uses.
		mParams.put("AttendLocationSetID", attendLocationSetId);
	}
}
