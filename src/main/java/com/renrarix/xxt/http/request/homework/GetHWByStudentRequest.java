/*
 * Describes a GetHW call on the homework host with the token, a Cid string and a numeric id.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetHWByStudentRequest extends HttpRequest
{

	public GetHWByStudentRequest(Class<? extends BaseEntity> baseEntityClass, String token, String cid, long id)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_HW;
		mUrl = "GetHW";

		mParams.put("Token", token);
		// Paging is fixed at index 1 and size 10, so each request asks for the first page of ten.
		mParams.put("pageIndex", "1");
		mParams.put("pageSize", "10");
		mParams.put("Cid", cid);
		// The long is converted to its decimal text, e.g. 1024 becomes "1024".
		mParams.put("id", id + "");
	}
}
