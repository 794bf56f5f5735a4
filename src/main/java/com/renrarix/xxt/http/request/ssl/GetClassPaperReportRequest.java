/*
 * Builds the GetClassPaperReport call on the ES host, sending the token, a paper id and a class
 * id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取指定班级交卷信息列表
 * 
 */
public class GetClassPaperReportRequest extends HttpRequest {
	public GetClassPaperReportRequest(Class<? extends BaseEntity> cls, String token, long paperId, int classId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetClassPaperReport";
		
		this.mParams.put("Token", token);
		this.mParams.put("PaperID", paperId+"");
		// The long paper id and int class id are both sent as decimal text.
		this.mParams.put("ClassID", classId+"");
	}
}
