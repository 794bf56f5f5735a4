/*
 * Describes one page of a class's member list for the HttpRequest machinery: endpoint
 * GetClassStudent on the SSL host type, with token, class SN, a fixed page size of 10 and Type 2.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 班级成员通讯录接口
 * 
 */
public class ABClassItemsRequest extends HttpRequest
{
	public ABClassItemsRequest(Class<? extends BaseEntity> clasz, String token, String classSN, int pageIndex)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetClassStudent";

		mParams.put("Token", token);
		mParams.put("ClassSN", classSN);
		mParams.put("PageSize", "10");
		mParams.put("PageIndex", pageIndex + "");
		mParams.put("Type", "2");
	}
}
