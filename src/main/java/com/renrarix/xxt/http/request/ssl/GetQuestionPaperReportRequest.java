/*
 * Builds the GetQuestionPaperReport call on the ES host, sending the token, a paper id and a class
 * id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取练习批注信息
 * 
 */
public class GetQuestionPaperReportRequest extends HttpRequest {
	public GetQuestionPaperReportRequest(Class<? extends BaseEntity> cls, String token, long paperId, int classId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetQuestionPaperReport";

		this.mParams.put("Token", token);
		this.mParams.put("PaperID", paperId + "");
		// The int class id is sent as decimal text without a range check.
		this.mParams.put("ClassID", classId + "");
	}
}
