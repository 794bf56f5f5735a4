/*
 * Sets up a media message submission to SubmitMediaSMS2 on the URL_TYPE_UPLOADSERVICE host type,
 * sent as a form POST. All message fields are packed into one URL-encoded query string under the
 * single parameter key. The media file path goes separately under filename.
 */
package com.renrarix.xxt.http.request;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SendMediaMessageRequest extends HttpRequest
{

	public SendMediaMessageRequest(Class<? extends BaseEntity> baseEntityClass, String token,
			MessageEntity messageEntity, boolean isTeacher)
	{
		this.mBaseEntityClass = baseEntityClass;
		mHostAddressType = URL_TYPE_UPLOADSERVICE;
		mUrl = "SubmitMediaSMS2";
		// Each field is UTF-8 URL-encoded and joined with &, for example token=abc&recObject=...
		// The token and the entity's string fields must not be null, because URLEncoder.encode
		// rejects null.
		String key = "";
		try
		{
			key += "token" + "="
					+ URLEncoder.encode(token, "UTF-8");
			key += "&" + "recObject"
					+ "="
					+ URLEncoder.encode(messageEntity.getRecObject(),
							"UTF-8");
			
			// sendTime and recState are always sent as 0. tagID carries the entity's duration
			// value as text.
			key += "&" + "sendTime" + "="
					+ URLEncoder.encode("0", "UTF-8");
			key += "&" + "recState" + "="
					+ URLEncoder.encode("0", "UTF-8");
			key += "&" + "msgType" + "="
					+ URLEncoder.encode(messageEntity.getMsgType() + "", "UTF-8");
			key += "&" + "type" + "="
					+ URLEncoder.encode(messageEntity.getFileType(), "UTF-8");
			key += "&" + "tagID" + "="
					+ URLEncoder.encode(messageEntity.getDuring() + "", "UTF-8");
			// reqCount is 2 when the sender is a teacher and 1 otherwise.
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
			key += "&" + "batchNumber"
					+ "="
					+ URLEncoder.encode(messageEntity.getBatchNumber() + "",
							"UTF-8");
			key += "&" + "msLength" + "="
					+ URLEncoder.encode(messageEntity.getMsLength() + "", "UTF-8");
			
			// The key ends with an empty file= field, and nothing is appended after it here.
			key += "&" + "file" + "=";
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is a charset every Java platform must support, so this branch is not expected
			// to run.
			e.printStackTrace();
		}
		mParams.put("key", key);
		mParams.put("filename", messageEntity.getFilePath());
		mHttpMethod = HTTP_METHOD_POST_FORM;
	}
}
