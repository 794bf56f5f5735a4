/*
 * Sets up an AddOtherIn call on the URL_TYPE_ACCESSCONTROL host type that sends a visitor's
 * contact, ID-card, work, car and reason details along with two image values.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddOtherInRequest extends HttpRequest
{

	public AddOtherInRequest(Class<? extends BaseEntity> baseEntityClass, String token, String phone, String name,
			String idCard, String workAddress, String teacherSN, String reason, String carInfo, String otherReason, long idCardImgUrl, long personImgUrl)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "AddOtherIn";
		mParams.put("Token", token);
		// The phone argument is sent under the key mobile.
		mParams.put("mobile", phone);
		mParams.put("name", name);
		mParams.put("IDCard", idCard);
		mParams.put("teacherSN", teacherSN);
		mParams.put("reason", reason);		
		mParams.put("otherReason", otherReason);
		mParams.put("carInfo", carInfo);
		// The two image values are long numbers sent as decimal text, so 42 becomes "42".
		mParams.put("IDCardImgUrl", idCardImgUrl + "");
		mParams.put("personImgUrl", personImgUrl + "");
		mParams.put("workAddress", workAddress);
	}
}
