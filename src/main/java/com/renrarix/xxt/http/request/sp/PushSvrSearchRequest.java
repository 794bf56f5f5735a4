/*
 * Builds the paged PushSvrSearch call on the push-service host, sending the token, a keyword,
 * company type, category id, area code and paging values.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 服务号搜索
 * 
 */
public class PushSvrSearchRequest extends HttpRequest {
	public PushSvrSearchRequest(Class<? extends BaseEntity> cls, String token, String keyWord, int companyType,
			int svrCategoryId, String areaCode, int pageIndex, int pageSize) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_PUSHSVR;
		this.mUrl = "PushSvrSearch";

		this.mParams.put("Token", token);
		// KeyWord is put without concatenation, so a null keyword stays null while a null areaCode
		// becomes the text "null".
		this.mParams.put("KeyWord", keyWord);
		this.mParams.put("CompanyType", companyType + "");
		this.mParams.put("SvrCategoryId", svrCategoryId + "");
		this.mParams.put("AreaCode", areaCode + "");
		// Paging values pass through as given, with no bounds check.
		this.mParams.put("PageIndex", pageIndex + "");
		this.mParams.put("PageSize", pageSize + "");
	}
}
