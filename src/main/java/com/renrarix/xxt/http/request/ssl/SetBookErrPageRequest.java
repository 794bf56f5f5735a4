/*
 * Builds the SetBookErrorPage call on the ES host, marking one page of a book with the token.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class SetBookErrPageRequest extends HttpRequest {
	public SetBookErrPageRequest(Class<? extends BaseEntity> cls, String token, long id, long paperId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "SetBookErrorPage";
		
		this.mParams.put("Token", token);
		this.mParams.put("BookID", id+"");
		// id goes out as BookID and paperId as PageID.
		this.mParams.put("PageID", paperId+"");
	}
}
