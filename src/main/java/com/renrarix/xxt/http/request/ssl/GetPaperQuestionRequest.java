/*
 * Builds the GetPaperQuestion call on the ES host, sending the token and one paper id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取空白练习
 * 
 */
public class GetPaperQuestionRequest extends HttpRequest {
	public GetPaperQuestionRequest(Class<? extends BaseEntity> cls, String token, long paperId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetPaperQuestion";

		this.mParams.put("Token", token);
		// The long paper id is sent as decimal text.
		this.mParams.put("PaperID", paperId + "");
	}
}
