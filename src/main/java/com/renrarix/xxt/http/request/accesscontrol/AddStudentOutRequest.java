/*
 * Sets up an AddStudentOut call on the URL_TYPE_ACCESSCONTROL host type with the same parameter
 * set as the AddStudentIn request.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class AddStudentOutRequest extends HttpRequest
{

	public AddStudentOutRequest(Class<? extends BaseEntity> baseEntityClass, String token, String studentSN, long studentImageUrl, String reason, String otherReason)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "AddStudentOut";
		mParams.put("Token", token);
		mParams.put("studentSN", studentSN);
		// The long image value is sent as decimal text. Both reasons are put as given, even when
		// empty.
		mParams.put("studentImageUrl", studentImageUrl + "");
		mParams.put("reason", reason);
		mParams.put("otherReason", otherReason);
	}

}
