/*
 * Describes a GetPayList call on host type 7 that sends maxId, a page size and a type alongside
 * the token.
 */
package com.renrarix.xxt.http.request.onlinepay;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取在线缴费记录
 */
public class GetPayListRequest extends HttpRequest
{

	public GetPayListRequest(Class<? extends BaseEntity> baseEntityClass, String token, String maxId, int pageSize, String type)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = 7;
		mUrl = "GetPayList";

		mParams.put("Token", token);
		mParams.put("MaxId", maxId);
		// pageSize is turned into decimal text, so 20 goes out as "20"; no range check is made
		// here.
		mParams.put("PageSize", pageSize + "");
		mParams.put("Type", type);
	}
}
