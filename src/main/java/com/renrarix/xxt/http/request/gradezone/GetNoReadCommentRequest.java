/*
 * Builds the GetNoReadComment request on the CS host type from the token, a long id and the msgsn
 * string, sent under the lower-case keys id and msgsn.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class GetNoReadCommentRequest extends HttpRequest
{

	public GetNoReadCommentRequest(Class<? extends BaseEntity> clazz, String token, long id ,String msgsn  )
	{

		mBaseEntityClass = clazz;
		
		mHostAddressType = URL_TYPE_CS;
		mUrl = "GetNoReadComment";
		mParams.put("Token", token);
		mParams.put("id" , id + "");
		mParams.put("msgsn" , msgsn);
	}

}
