/*
 * Builds the DelEFQuestion call on the ES host, deleting one exercise by id with the token.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 删除练习
 * 
 */
public class DelEFQuestionRequest extends HttpRequest {
	public DelEFQuestionRequest(Class<? extends BaseEntity> cls, String token, long paperId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "DelEFQuestion";
		
		this.mParams.put("Token", token);
		// The paperId argument is the value of the ID parameter.
		this.mParams.put("ID", paperId+"");
	}

}
