/*
 * Sets up a text message submission to SubmitSMS on the URL_TYPE_UPLOADSERVICE host type, sent as
 * a form POST. Every field is packed into one URL-encoded query string under the parameter key,
 * and no file is attached.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendMessageRequest extends HttpRequest
{

	public SendMessageRequest(Class<? extends BaseEntity> baseEntityClass, String token, MessageEntity messageEntity,
			boolean isTeacher)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_UPLOADSERVICE;
		mUrl = "SubmitSMS";
		String key = "";
		try
		{
			key += "token" + "="
					+ URLEncoder.encode(token, "UTF-8");
			key += "&" + "recObject"
					+ "="
					+ URLEncoder.encode(messageEntity.getRecObject(),
							"UTF-8");
			// The message text is URL-encoded, so a space becomes + and non-ASCII characters
			// become %XX UTF-8 bytes.
			key += "&" + "content"
					+ "="
					+ URLEncoder.encode(messageEntity.getSmsContent(),
							"UTF-8");
			key += "&" + "sendTime" + "="
					+ URLEncoder.encode("0", "UTF-8");
			key += "&" + "recState" + "="
					+ URLEncoder.encode("0", "UTF-8");
			key += "&" + "msgType" + "="
					+ URLEncoder.encode(messageEntity.getMsgType() + "", "UTF-8");
			key += "&" + "batchNumber"
					+ "="
					+ URLEncoder.encode(messageEntity.getBatchNumber() + "",
							"UTF-8");
			// os is always 2. reqCount is 2 for a teacher and 1 otherwise, so a teacher's key ends
			// with &os=2&reqCount=2.
			key += "&" + "os" + "="
					+ URLEncoder.encode("2", "UTF-8");
			if (isTeacher)
			{
				key += "&" + "reqCount" + "="
						+ URLEncoder.encode("2", "UTF-8");
			}
			else
			{
				key += "&" + "reqCount" + "="
						+ URLEncoder.encode("1", "UTF-8");
			}
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		mParams.put("key", key);
		mHttpMethod = HTTP_METHOD_POST_FORM;
	}
}
