/*
 * Builds the GetArea call on the push-service host, sending the token, a type code and an area
 * code as string parameters.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获得区域信息
 * 
 */
public class GetAreaRequest extends HttpRequest {
	public GetAreaRequest(Class<? extends BaseEntity> cls, String token, int type, String areaCode) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetArea";

		this.mParams.put("Token", token);
		this.mParams.put("Type", type + "");
		// Concatenating with "" turns a null areaCode into the text "null" rather than leaving the
		// value empty.
		this.mParams.put("AreaCode", areaCode + "");
	}
}
