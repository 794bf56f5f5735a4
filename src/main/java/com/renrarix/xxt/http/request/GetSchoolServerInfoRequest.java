/*
 * Describes the GetSchoolServerInfo call for an org code, sent with mNeedHeadInfo cleared and no
 * token, plus the fixed ClientVer and OS values shown.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetSchoolServerInfoRequest extends HttpRequest
{
	public GetSchoolServerInfoRequest(Class<? extends BaseEntity> clasz, String orgCode)
	{
		mNeedHeadInfo = false;

		mBaseEntityClass = clasz;

		mUrl = "GetSchoolServerInfo";

		mParams.put("OrgCode", orgCode);
		mParams.put("ClientVer", "5.4.5");
		mParams.put("OS", "2");
	}
}
