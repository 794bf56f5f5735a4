/*
 * Builds the GetPushSvrColumn call on the push-service host for one service number, sending the
 * token and that number's id.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取服务号栏目
 * 
 */
public class GetPushSvrColumnRequest extends HttpRequest {
	public GetPushSvrColumnRequest(Class<? extends BaseEntity> cls, String token, int svrNumberId) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetPushSvrColumn";

		this.mParams.put("Token", token);
		// The id is converted with + "", so a negative id is sent with its minus sign.
		this.mParams.put("SvrNumberId", svrNumberId + "");
	}
}
