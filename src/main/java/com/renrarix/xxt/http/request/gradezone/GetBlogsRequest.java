/*
 * Builds the blog list request sent to the GetBlogMoblies endpoint on the CS host type.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取blog列表请求
 * 
 */
public class GetBlogsRequest extends HttpRequest
{
	public GetBlogsRequest(Class<? extends BaseEntity> clazz, String token, String sn, long bId, int classId)
	{

		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "GetBlogMoblies";
		mParams.put("Token", token);
		mParams.put("SN", sn);
		mParams.put("Type", "0");
		mParams.put("ClassId", classId + "");
		// Paging is fixed to page 1 with 10 items; only the token, SN, class id and id vary per
		// call.
		mParams.put("pageIndex", "1");
		mParams.put("pageSize", "10");
		// bId is a long, so ids beyond the int range still become an exact decimal string.
		mParams.put("id", "" + bId);

	}

}
