/*
 * Builds the GetMySchool call on the push-service host, with the token as its only parameter.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取家长学校服务号信息
 * 
 */
public class GetMySchoolRequest extends HttpRequest {
	public GetMySchoolRequest(Class<? extends BaseEntity> cls, String token) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetMySchool";

		// The token is put as given; no null or empty check happens here.
		this.mParams.put("Token", token);
	}
}
