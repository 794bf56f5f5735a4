/*
 * Builds the UpdateReceiveMsg call on the push-service host, sending the token, one service number
 * id and a receive state.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 设置是否接受信息
 * 
 */
public class UpdateReceiveMsgRequest extends HttpRequest {
	public UpdateReceiveMsgRequest(Class<? extends BaseEntity> cls, String token, int svrNumberId, int state) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "UpdateReceiveMsg";

		this.mParams.put("Token", token);
		this.mParams.put("SvrNumberId", svrNumberId + "");
		// state is forwarded as its decimal text with no check on allowed values, so 1 is sent as
		// "1".
		this.mParams.put("State", state + "");
	}
}
