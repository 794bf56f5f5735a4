/*
 * Sets up a CancleApply call on the URL_TYPE_ACCESSCONTROL host type that sends the token and an
 * application ID as decimal text.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class CancleApplyRequest extends HttpRequest
{

	public CancleApplyRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "CancleApply";
		mParams.put("Token", token);
		mParams.put("ID", id + "");
	}
}
