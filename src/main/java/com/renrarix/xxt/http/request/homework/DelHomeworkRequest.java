/*
 * Describes a DelHomework call on the homework host that names the homework to delete by the id
 * string passed in, together with the token.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 删除作业
 * 
 *
 */
public class DelHomeworkRequest extends HttpRequest
{

	public DelHomeworkRequest(Class<? extends BaseEntity> baseEntityClass, String token, String id)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_HW;
		mUrl = "DelHomework";

		mParams.put("Token", token);
		mParams.put("Id", id);
	}
}
