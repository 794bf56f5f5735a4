/*
 * Describes a GetCourse call on the homework host with the token as its only parameter, built the
 * same way as the class-and-course request.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取学科列表
 * 
 */
public class GetCourseRequest extends HttpRequest
{
	public GetCourseRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_HW;
		mUrl = "GetCourse";
		mParams.put("Token", token);
	}

}
