/*
 * Describes a GetHomework call on the homework host with the token and a numeric id, taking no Cid
 * unlike the student variant.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 教师获取作业
 * 
 *
 */
public class GetHWByTeacherRequest extends HttpRequest
{

	public GetHWByTeacherRequest(Class<? extends BaseEntity> baseEntityClass, String token, long id)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_HW;
		mUrl = "GetHomework";

		mParams.put("Token", token);
		// Paging is hardcoded to page 1 of size 10; this constructor offers no way to request a
		// later page.
		mParams.put("pageIndex", "1");
		mParams.put("pageSize", "10");
		mParams.put("id", id + "");
	}
}
