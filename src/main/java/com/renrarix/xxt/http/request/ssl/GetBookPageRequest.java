/*
 * Builds the GetBookPage call on the ES host for one book, sending the token, book id and a page
 * number.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetBookPageRequest extends HttpRequest {
	public GetBookPageRequest(Class<? extends BaseEntity> cls, String token, long id, long paperId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetBookPage";
		
		this.mParams.put("Token", token);
		this.mParams.put("BookID", id+"");
		// The paperId argument is the value of PageNO.
		this.mParams.put("PageNO", paperId+"");
		// PageSize is fixed at 10.
		this.mParams.put("PageSize", "10");
	}
}
