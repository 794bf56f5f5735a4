/*
 * Builds the GetPushSvrDetail call on the push-service host for one service number, sending the
 * token and that number's id.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取服务号详细信息
 * 
 */
public class GetPushSvrDetailRequest extends HttpRequest {
	public GetPushSvrDetailRequest(Class<? extends BaseEntity> cls, String token, int svrNumberId) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetPushSvrDetail";

		this.mParams.put("Token", token);
		// Same parameter pair as the column request; only the endpoint name differs.
		this.mParams.put("SvrNumberId", svrNumberId + "");
	}
}
