/*
 * Builds the GetColumnMsg call on the push-service host, sending the token plus a service number
 * id and a column id.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取栏目消息信息
 * 
 */
public class GetColumnMsgRequest extends HttpRequest {
	public GetColumnMsgRequest(Class<? extends BaseEntity> cls, String token, long svrNumberId, long columnId) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetColumnMsg";

		this.mParams.put("Token", token);
		// Both ids are longs written out in decimal, so a value such as 12345678901 is sent
		// exactly and not cut to int range.
		this.mParams.put("SvrNumberId", svrNumberId + "");
		this.mParams.put("ColumnID", columnId + "");
	}
}
