/*
 * Describes a GetClassAndCourse call on the homework host whose only parameter is the token, and
 * records the caller's entity class.
 */
package com.renrarix.xxt.http.request.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 获取班级列表
 * 
 */
public class GetClassAndCourseRequest extends HttpRequest
{
	public GetClassAndCourseRequest(Class<? extends BaseEntity> baseEntityClass, String token)
	{
		super();
		mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_HW;
		mUrl = "GetClassAndCourse";
		mParams.put("Token", token);
	}

}
