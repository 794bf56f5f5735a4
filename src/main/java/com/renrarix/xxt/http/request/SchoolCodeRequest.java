/*
 * Describes one page of a QuerySchool name search, sent without a token and with mNeedHeadInfo
 * cleared; page size and index come from the caller, alongside the fixed OS and ClientVer values.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 
 * 搜索学校
 */
public class SchoolCodeRequest extends HttpRequest
{
	public SchoolCodeRequest(Class<? extends BaseEntity> clasz, String name, int pageSize, int pageIndex)
	{
		mNeedHeadInfo = false;
		mBaseEntityClass = clasz;

		mUrl = "QuerySchool";

		mParams.put("Name", name);
		mParams.put("PageSize", "" + pageSize);
		mParams.put("PageIndex", "" + pageIndex);
		mParams.put("OS", "2");
		mParams.put("ClientVer", "5.4.5");
	}
}
