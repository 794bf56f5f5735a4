/*
 * Builds the GetBookList call on the ES host for one course, sending the token and course id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetBookListRequest extends HttpRequest {
	public GetBookListRequest(Class<? extends BaseEntity> cls, String token, long id) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetBookList";
		
		this.mParams.put("Token", token);
		this.mParams.put("CourseID", id+"");
		// PageIndex is always the fixed text "-1", not a caller value.
		this.mParams.put("PageIndex", "-1");
	}
}
