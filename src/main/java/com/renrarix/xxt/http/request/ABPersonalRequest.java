/*
 * Describes one page of the personal address book: endpoint GetXXTTelBook on the SSL host type,
 * with token, a fixed page size of 10 and the caller's page index.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 个人通讯录接口
 * 
 */
public class ABPersonalRequest extends HttpRequest
{
	public ABPersonalRequest(Class<? extends BaseEntity> clasz, String token, int pageIndex)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetXXTTelBook";

		mParams.put("Token", token);
		mParams.put("PageSize", "10");
		mParams.put("PageIndex", pageIndex + "");
	}
}
