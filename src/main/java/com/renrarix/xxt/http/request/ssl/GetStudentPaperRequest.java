/*
 * Builds the GetStudentPaperReport call on the ES host, sending the token, a paper id and one user
 * id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取学生练习交卷信息
 * 
 */
public class GetStudentPaperRequest extends HttpRequest {
	public GetStudentPaperRequest(Class<? extends BaseEntity> cls, String token, long paperId, int userId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetStudentPaperReport";

		this.mParams.put("Token", token);
		this.mParams.put("PaperID", paperId + "");
		// The userId argument goes out under the ClassID key.
		this.mParams.put("ClassID", userId + "");
	}
}
