/*
 * Builds the paged GetPaperList call on the ES host for one course, sending the token, course id,
 * page size and page index.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPaperListRequest extends HttpRequest {
	public GetPaperListRequest(Class<? extends BaseEntity> cls, String token, long courseId, int pageSize, int pageIndex) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetPaperList";
		
		this.mParams.put("Token", token);
		this.mParams.put("CourseID", courseId+"");
		// Both paging values come from the caller unchecked, so 10 and 1 are sent as "10" and "1".
		this.mParams.put("PageSize", pageSize+"");
		this.mParams.put("PageIndex", pageIndex+"");
	}
}
