/*
 * Builds the GetPaperClass call on the ES host, sending the token and one id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取练习班级
 * 
 */
public class GetPaperClassRequest extends HttpRequest {
	public GetPaperClassRequest(Class<? extends BaseEntity> cls, String token, int courseId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetPaperClass";
		
		this.mParams.put("Token", token);
		// The courseId argument is the value of the PaperID parameter.
		this.mParams.put("PaperID", courseId+"");
	}
}
