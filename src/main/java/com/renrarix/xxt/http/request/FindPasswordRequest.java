/*
 * Describes the FindPassword call on the SSL host type, which sends the org code and mobile number
 * and no token.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class FindPasswordRequest extends HttpRequest
{
	public FindPasswordRequest(Class<? extends BaseEntity> clasz, String orgCode, String mobile)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "FindPassword";

		mParams.put("OrgCode", orgCode);
		mParams.put("Mobile", mobile);
	}
}
