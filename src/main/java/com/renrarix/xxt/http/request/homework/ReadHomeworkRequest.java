/*
 * Describes a ReadHomework call on the homework host, sending the token and the homework id string
 * unchanged under the keys Token and Id.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 阅读作业
 * 
 * 
 */
public class ReadHomeworkRequest extends HttpRequest
{

	public ReadHomeworkRequest(Class<? extends BaseEntity> baseEntityClass, String token, String id)
	{
		super();
		mBaseEntityClass = baseEntityClass;

		mHostAddressType = URL_TYPE_HW;
		mUrl = "ReadHomework";

		mParams.put("Token", token);
		mParams.put("Id", id);

	}
}
