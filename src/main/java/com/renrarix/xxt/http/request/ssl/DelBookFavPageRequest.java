/*
 * Builds the DelBookFavoritePage call on the ES host, deleting one favourite book page entry by id
 * with the token.
 */
package com.renrarix.xxt.http.request.ssl;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

/**
 * 删除收藏的课本页
 * 
 */
public class DelBookFavPageRequest extends HttpRequest {
	public DelBookFavPageRequest(Class<? extends BaseEntity> cls, String token, long id) {
		this.mHostAddressType = URL_TYPE_ES;
		this.mBaseEntityClass = cls;
		this.mUrl = "DelBookFavoritePage";
		
		this.mParams.put("Token", token);
		// The long id is sent as decimal text under ID.
		this.mParams.put("ID", id+"");
	}
}
