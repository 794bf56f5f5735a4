/*
 * Builds the GetEFQuestion call on the ES host, sending the token, course id, an EF id, a type
 * value and a page size.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 错题重练
 * 
 */
public class GetEFQuestionRequest extends HttpRequest {
	public GetEFQuestionRequest(Class<? extends BaseEntity> cls, String token, long courseId, int questionCount,
			long efId, int pageSize) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetEFQuestion";

		this.mParams.put("Token", token);
		this.mParams.put("CourseID", courseId + "");
		this.mParams.put("EFID", efId + "");
		// questionCount goes out under the Type key; there is no separate count parameter.
		this.mParams.put("Type", questionCount + "");
		// pageSize is taken from the caller, unlike the fixed size in the book-page requests.
		this.mParams.put("PageSize", pageSize + "");
	}
}
