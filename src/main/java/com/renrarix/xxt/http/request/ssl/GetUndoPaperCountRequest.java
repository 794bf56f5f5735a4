/*
 * Builds the GetUndoPaperCount call on the ES host, with the token as its only parameter.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取待完成作业数
 * 
 */
public class GetUndoPaperCountRequest extends HttpRequest {
	public GetUndoPaperCountRequest(Class<? extends BaseEntity> cls, String token) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetUndoPaperCount";

		// The token is put as given, with no null or empty check.
		this.mParams.put("Token", token);
	}
}
