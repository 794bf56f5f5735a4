/*
 * Builds the GetBookFavoritePageList call on the ES host for one book, sending the token, book id
 * and a favourite id.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 获取收藏的课本页
 * 
 */
public class GetBookFavPageListRequest extends HttpRequest {
	public GetBookFavPageListRequest(Class<? extends BaseEntity> cls, String token, long id, long paperId) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "GetBookFavoritePageList";
		
		this.mParams.put("Token", token);
		// id goes out as BookID and paperId as FavoriteID.
		this.mParams.put("BookID", id+"");
		this.mParams.put("FavoriteID", paperId+"");
		// PageSize is fixed at 10 and not taken from the caller.
		this.mParams.put("PageSize", "10");
	}
}
