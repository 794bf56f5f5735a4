/*
 * Sets up a GetExpressList call on the URL_TYPE_ACCESSCONTROL host type that sends the token, a
 * user ID, a type and a fixed size.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 老师  查询待收件列表
 * 
 * 
 */
public class GetExpressListRequest extends HttpRequest
{

	public GetExpressListRequest(Class<? extends BaseEntity> baseEntityClass, String token, int goUserID, int type)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "GetExpressList";
		mParams.put("Token", token);
		// goUserID is sent under the key ID, and Size is always "10".
		mParams.put("ID", goUserID + "");
		mParams.put("Type", type + "");
		mParams.put("Size", "10");
	}
}
