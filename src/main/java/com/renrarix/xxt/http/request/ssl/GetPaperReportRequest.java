/*
 * Builds the GetPaperReport call on the ES host, sending the token, paper id, a type, a person
 * type and, for positive values only, a user id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetPaperReportRequest extends HttpRequest {
	public GetPaperReportRequest(Class<? extends BaseEntity> cls, String token, long paperId, int type,
			int personType, long userId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetPaperReport";

		// Prefixing "" turns a null token into the text "null".
		this.mParams.put("Token", "" + token);
		this.mParams.put("PaperID", paperId + "");
		this.mParams.put("Type", type + "");
		this.mParams.put("PersonType", personType + "");
		// userID is added only for positive ids; 0 or a negative value leaves the key out
		// entirely.
		if (userId > 0) {
			this.mParams.put("userID", userId + "");
		}
	}
}
