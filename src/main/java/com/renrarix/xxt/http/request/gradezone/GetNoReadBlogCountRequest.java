/*
 * Builds a POST to the upload-service host whose URL carries the token and the byte length of the
 * JSON text that is also sent as jsonlist.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetNoReadBlogCountRequest extends HttpRequest
{

	public GetNoReadBlogCountRequest(Class<? extends BaseEntity> clazz, String token, String jsonKey)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_UPLOADSERVICE;
		// The length counts bytes in the default charset, not characters; "{}" gives 2, and a null
		// jsonKey throws NullPointerException here.
		mUrl = "GetNoReadBlogCount/" + token + "/" + jsonKey.getBytes().length;
		mParams.put("jsonlist", jsonKey);
		mHttpMethod = HTTP_METHOD_POST;
	}

}
