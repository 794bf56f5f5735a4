/*
 * Builds the GetPushSvrMsg call on the push-service host, with the token as its only parameter.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取我关注的服务信息
 * 
 */
public class GetPushSvrMsgRequest extends HttpRequest {
	public GetPushSvrMsgRequest(Class<? extends BaseEntity> cls, String token) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetPushSvrMsg";

		// No other filter is sent, so the request carries nothing beyond the token.
		this.mParams.put("Token", token);
	}
}
