/*
 * Describes one page of GetMyClassmates on the SSL host type with token, a fixed page size of 10
 * and the caller's page index.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetMyClassmatesRequest extends HttpRequest
{
	public GetMyClassmatesRequest(Class<? extends BaseEntity> clasz, String token, int pageIndex)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetMyClassmates";

		mParams.put("Token", token);
		mParams.put("PageSize", "10");
		mParams.put("PageIndex", pageIndex + "");
	}
}
