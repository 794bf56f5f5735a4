/*
 * Describes the SubmitLocationAttendence call on the card host, which copies fifteen caller values
 * into the parameter map under fixed keys.
 */
package com.renrarix.xxt.http.request.register;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 地点限制考勤的签到
 * 
 *
 */
public class SubmitLocationAttendenceRequest extends HttpRequest
{

	public SubmitLocationAttendenceRequest(Class<? extends BaseEntity> baseEntityClass, String token, String attendDate, String attendTime,
			String userAddressName, String userAddress, String userLongitude, String userLatitude, String longitude, String latitude,
			String accuracy, String memo, String attendLocationSetID, String AttendType, int isOutSideWork, long myWorkLate)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_CARD;
		mUrl = "SubmitLocationAttendence";

		mParams.put("Token", token);
		mParams.put("AttendDate", attendDate);
		mParams.put("AttendTime", attendTime);
		mParams.put("UserAddressName", userAddressName);
		mParams.put("UserAddress", userAddress);
		// Two coordinate pairs go out, UserLongitude with UserLatitude and Longitude with
		// Latitude, each as the caller's string with no parsing here.
		mParams.put("UserLongitude", userLongitude);
		mParams.put("UserLatitude", userLatitude);
		mParams.put("Longitude", longitude);
		mParams.put("Latitude", latitude);
		mParams.put("Accuracy", accuracy);
		mParams.put("Memo", memo);
		mParams.put("AttendLocationSetID", attendLocationSetID);
		mParams.put("AttendType", AttendType);
		// The two numeric arguments become decimal text, isOutSideWork under OutSideWork and
		// myWorkLate under LateMinute, so 1 and 15 go out as "1" and "15".
		mParams.put("OutSideWork", isOutSideWork + "");
		mParams.put("LateMinute", myWorkLate + "");
	}
}
