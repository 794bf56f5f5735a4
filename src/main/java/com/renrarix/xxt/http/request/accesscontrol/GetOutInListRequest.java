/*
 * Sets up a GetOutInList call on the URL_TYPE_ACCESSCONTROL host type that sends the token, a user
 * ID, a type and a fixed size.
 */
package com.renrarix.xxt.http.request.accesscontrol;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 学生和老师访客  查询待确认进出列表
 * 
 * 
 */
public class GetOutInListRequest extends HttpRequest
{

	public GetOutInListRequest(Class<? extends BaseEntity> baseEntityClass, String token, long goUserID, int type)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_ACCESSCONTROL;
		mUrl = "GetOutInList";
		mParams.put("Token", token);
		// The long goUserID is sent under the key ID, and Size is always "10".
		mParams.put("ID", goUserID + "");
		mParams.put("Type", type + "");
		mParams.put("Size", "10");
	}
}
