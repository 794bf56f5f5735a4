/*
 * Describes one page of a department's member list: endpoint GetDeptTeacher on the SSL host type,
 * with token, department SN, a fixed page size of 10 and the caller's page index.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 部门通讯录成员接口
 * 
 */
public class ABDepartmentItemsRequest extends HttpRequest
{
	public ABDepartmentItemsRequest(Class<? extends BaseEntity> clasz, String token, String deptSN, int pageIndex)
	{
		mBaseEntityClass = clasz;

		mHostAddressType = URL_TYPE_SSL;

		mUrl = "GetDeptTeacher";

		mParams.put("Token", token);
		mParams.put("DeptSN", deptSN);
		mParams.put("PageSize", "10");
		mParams.put("PageIndex", pageIndex + "");
	}
}
