/*
 * Builds the NoFollow call on the push-service host, sending the token and one service number id,
 * the same parameters as the follow request.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 公共服务退订
 * 
 */
public class NoFollowRequest extends HttpRequest {
	public NoFollowRequest(Class<? extends BaseEntity> cls, String token, int svrNumberId) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "NoFollow";

		this.mParams.put("Token", token);
		// The int id is sent as its decimal text.
		this.mParams.put("SvrNumberId", svrNumberId + "");
	}
}
