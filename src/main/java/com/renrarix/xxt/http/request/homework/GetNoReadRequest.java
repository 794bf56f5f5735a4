/*
 * Describes a GetNoRead call on the homework host with the token and an int id.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取未阅作业
 * 
 *
 */
public class GetNoReadRequest extends HttpRequest
{

	public GetNoReadRequest(Class<? extends BaseEntity> baseEntityClass, String token, int id)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_HW;
		mUrl = "GetNoRead";

		mParams.put("Token", token);
		// The int is sent as decimal text under the key Id with a capital I, so 5 becomes "5".
		mParams.put("Id", id + "");
	}
}
