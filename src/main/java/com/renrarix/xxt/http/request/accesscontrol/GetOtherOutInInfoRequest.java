/*
 * Sets up a GetOtherOutInInfo call on the URL_TYPE_ACCESSCONTROL host type for one record.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetOtherOutInInfoRequest extends HttpRequest
{

	public GetOtherOutInInfoRequest(Class<? extends BaseEntity> baseEntityClass, String token, long recordSN)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "GetOtherOutInInfo";
		mParams.put("Token", token);
		// recordSN is sent under the key ID as decimal text.
		mParams.put("ID", recordSN + "");
	}

}
