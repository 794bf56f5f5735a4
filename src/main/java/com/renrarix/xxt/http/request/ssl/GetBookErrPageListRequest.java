/*
 * Builds the GetBookErrorPageList call on the ES host for one book, sending the token, book id and
 * an error id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetBookErrPageListRequest extends HttpRequest {
	public GetBookErrPageListRequest(Class<? extends BaseEntity> cls, String token, long id, long paperId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetBookErrorPageList";
		
		this.mParams.put("Token", token);
		// id goes out as BookID and paperId as ErrorID.
		this.mParams.put("BookID", id+"");
		this.mParams.put("ErrorID", paperId+"");
		// PageSize is fixed at 10; callers cannot change it through this constructor.
		this.mParams.put("PageSize", "10");
	}
}
