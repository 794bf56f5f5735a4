/*
 * Builds the StartVoiceCall request with the same host type and the same four parameter keys as
 * StartVideoCallRequest; only the endpoint name differs.
 */
package com.renrarix.xxt.http.request.chat;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class StartVoiceCallRequest extends HttpRequest
{

	public StartVoiceCallRequest(Class<? extends BaseEntity> clazz, String token, String recObject, String batchNumber, String senderName)
	{
		mBaseEntityClass = clazz;

		mHostAddressType = URL_TYPE_SSL;
		mUrl = "StartVoiceCall";
		mParams.put("Token", token);
		mParams.put("RecObject", recObject);
		mParams.put("BatchNumber", batchNumber);
		mParams.put("SenderName", senderName);
	}

}
