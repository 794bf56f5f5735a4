/*
 * Builds the paged GetPushSvrList call on the push-service host, sending the token, a company type
 * and the page index and size.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取服务号列表
 * 
 */
public class GetPushSvrListRequest extends HttpRequest {
	public GetPushSvrListRequest(Class<? extends BaseEntity> cls, String token, int companyType, int pageIndex, int pageSize) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetPushSvrList";

		this.mParams.put("Token", token);
		this.mParams.put("CompanyType", companyType + "");
		// Paging values pass through unchecked, so pageIndex and pageSize keep whatever base and
		// bounds the caller uses, e.g. 0 and 20 are sent as "0" and "20".
		this.mParams.put("PageIndex", pageIndex + "");
		this.mParams.put("PageSize", pageSize + "");
	}
}
