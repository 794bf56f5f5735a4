/*
 * Builds the GetMsgHistory call on the push-service host for one service number, sending the
 * token, a message id and the service number id.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取消息数据列表
 * 
 */
public class GetMsgHistoryRequest extends HttpRequest {
	public GetMsgHistoryRequest(Class<? extends BaseEntity> cls, String token, int id, int svrNumberId) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetMsgHistory";

		this.mParams.put("Token", token);
		// The id passes through unchecked, so 0 or a negative id goes out unchanged.
		this.mParams.put("Id", id + "");
		this.mParams.put("svrNumberId", svrNumberId + "");
	}
}
