/*
 * Builds the GetPushSvrCategory call on the push-service host, sending the token and a company
 * type code.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取更多服务号分类
 * 
 */
public class GetPushSvrCategoryRequest extends HttpRequest {
	public GetPushSvrCategoryRequest(Class<? extends BaseEntity> cls, String token, int companyType) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "GetPushSvrCategory";

		this.mParams.put("Token", token);
		// companyType is sent as decimal text, so 2 becomes "2"; any int value is accepted without
		// a range check.
		this.mParams.put("CompanyType", companyType + "");
	}
}
