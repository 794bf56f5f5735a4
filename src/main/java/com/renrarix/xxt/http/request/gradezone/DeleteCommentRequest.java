/*
 * Builds the DeleteComment request on the CS host type, taking the same token and int id shape as
 * the other delete requests here.
 */
package com.renrarix.xxt.http.request.gradezone;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class DeleteCommentRequest extends HttpRequest
{

	public DeleteCommentRequest(Class<? extends BaseEntity> calzz, String token, int id)
	{
		mBaseEntityClass = calzz;

		mHostAddressType = URL_TYPE_CS;
		mUrl = "DeleteComment";
		mParams.put("Token", token);
		mParams.put("Id", "" + id);
	}

}
