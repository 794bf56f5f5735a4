/*
 * Builds the StartVideoCall request: the constructor stores the caller's entity class, picks the
 * SSL host type and puts four string parameters, each taken unchanged from its argument.
 */
package com.renrarix.xxt.http.request.chat;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class StartVideoCallRequest extends HttpRequest
{

	public StartVideoCallRequest(Class<? extends BaseEntity> clazz, String token, String recObject, String batchNumber, String senderName)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_SSL;
		mUrl = "StartVideoCall";
		mParams.put("Token", token);
		mParams.put("RecObject", recObject);
		mParams.put("BatchNumber", batchNumber);
		mParams.put("SenderName", senderName);
	}

}
