/*
 * Describes the department address book call GetSmsDept on the SSL host type; the token is its
 * only parameter, and the reply goes to the given entity class.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 部门通讯录接口
 * 
 */
public class ABDepartmentRequest extends HttpRequest
{
	public ABDepartmentRequest(Class<? extends BaseEntity> clasz, String token)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetSmsDept";

		mParams.put("Token", token);
	}
}
