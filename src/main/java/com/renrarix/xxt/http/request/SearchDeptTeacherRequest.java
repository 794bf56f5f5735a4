/*
 * Sets up a teacher search call to the SearchDeptTeacher endpoint on the URL_TYPE_SSL host type,
 * sending the token, department SNs and a real-name filter.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SearchDeptTeacherRequest extends HttpRequest
{

	public SearchDeptTeacherRequest(Class<? extends BaseEntity> baseEntityClass, String token, int pageIndex,
			String deptSNs, String realName)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_SSL;
		mUrl = "SearchDeptTeacher";
		
		mParams.put("Token", token);
		// The page size is fixed at ten, and the int pageIndex is sent as its decimal text.
		mParams.put("PageSize", "10");
		mParams.put("PageIndex", pageIndex + "");
		mParams.put("DeptSNs", deptSNs);
		mParams.put("RealName", realName);
	}
}
