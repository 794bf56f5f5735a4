/*
 * Builds the GetGradeCourse call on the ES host, sending the token and a source flag.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetGradeCourseRequest extends HttpRequest {
	public GetGradeCourseRequest(Class<? extends BaseEntity> cls, String token, int gradeId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetGradeCourse";
		
		this.mParams.put("Token", token);
		// Only the flag derived from gradeId is sent: 0 gives "SSL", any other value, e.g. 3,
		// gives "SSX".
		this.mParams.put("Source", gradeId == 0 ? "SSL" : "SSX");
	}
}
