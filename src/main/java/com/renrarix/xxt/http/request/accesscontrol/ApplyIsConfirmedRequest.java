/*
 * Sets up an ApplyIsConfirmed call on the URL_TYPE_ACCESSCONTROL host type for one application ID.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class ApplyIsConfirmedRequest extends HttpRequest
{

	public ApplyIsConfirmedRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "ApplyIsConfirmed";
		mParams.put("Token", token);
		// The long id is sent as decimal text under ID.
		mParams.put("ID", id + "");
	}
}
