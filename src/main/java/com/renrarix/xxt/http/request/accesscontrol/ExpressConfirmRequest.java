/*
 * Sets up an ExpressConfirm call on the URL_TYPE_ACCESSCONTROL host type that sends the token, an
 * int ID, a type and a code.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class ExpressConfirmRequest extends HttpRequest
{

	public ExpressConfirmRequest(Class<? extends BaseEntity> baseEntityClass, String token, int id, int type, String code)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "ExpressConfirm";
		mParams.put("Token", token);
		mParams.put("ID", id + "");
		mParams.put("Type", type + "");
		// The code argument is sent under the key memo and is always put, even when empty.
		mParams.put("memo", code);
	}
}
