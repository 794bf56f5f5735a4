/*
 * Builds the Follow call on the push-service host, sending the session token and one service
 * number id as string parameters.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 公共服务号跟随
 * 
 */
public class FollowRequest extends HttpRequest {
	public FollowRequest(Class<? extends BaseEntity> cls, String token, int svrNumberId) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "Follow";

		this.mParams.put("Token", token);
		// The int id becomes text by concatenation, so 42 is sent as "42".
		this.mParams.put("SvrNumberId", svrNumberId + "");
	}
}
