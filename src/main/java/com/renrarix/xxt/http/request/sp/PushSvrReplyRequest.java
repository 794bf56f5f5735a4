/*
 * Builds the PushSvrReply upload for one message: fields of the MessageEntity are URL-encoded into
 * a JSON object, which goes to the upload-service host as one "key" parameter by POST JSON. Text
 * messages carry their content in File; other types carry data read from the message's file path.
 */
package com.renrarix.xxt.http.request.sp;

import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.thread.HttpTask;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 服务号回复消息
 * 
 */
public class PushSvrReplyRequest extends HttpRequest {
	public PushSvrReplyRequest(Class<? extends BaseEntity> cls, String token, MessageEntity messageEntity,
			boolean isSecondRequest) {
		this.mBaseEntityClass = cls;
		this.mHostAddressType = URL_TYPE_UPLOADSERVICE;
		this.mUrl = "PushSvrReply";

		this.mNeedHeadInfo = false;

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Token", URLEncoder.encode(token, "UTF-8"));
			// Drops the first seven characters of the receiver object, so a ten-character value
			// yields its last three; a value shorter than seven throws and lands in the catch.
			jsonObject.put("SvrNumberId", URLEncoder.encode(messageEntity.getRecObject().substring(7,
					messageEntity.getRecObject().length()), "UTF-8"));
			jsonObject.put("MsgType", URLEncoder.encode(messageEntity.getMsgType() + "", "UTF-8"));
			jsonObject.put("BatchNumber", URLEncoder.encode(messageEntity.getBatchNumber() + "", "UTF-8"));
			// SendTime is a fixed "0" and does not come from the message.
			jsonObject.put("SendTime", URLEncoder.encode("0", "UTF-8"));
			jsonObject.put("Type", URLEncoder.encode(messageEntity.getFileType(), "UTF-8"));
			jsonObject.put("MsLength", URLEncoder.encode(messageEntity.getMsLength() + "", "UTF-8"));
			jsonObject.put("TagID", URLEncoder.encode(messageEntity.getDuring() + "", "UTF-8"));
			// ReqCount tells the two attempts apart: "2" when the caller flags a second request,
			// "1" otherwise.
			if (isSecondRequest) {
				jsonObject.put("ReqCount", URLEncoder.encode("2", "UTF-8"));
			} else {
				jsonObject.put("ReqCount", URLEncoder.encode("1", "UTF-8"));
			}
			jsonObject.put("ColumnID", URLEncoder.encode(messageEntity.getColumnId() + "", "UTF-8"));

			// 文本消息直接发送内容，其他类型发送文件的 Base64 数据
			if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_TEXT) {
				// Unlike every other field, File is not URL-encoded, so text content goes into the
				// JSON as is.
				jsonObject.put("File",messageEntity.getSmsContent());
			} else {
				File soundFile = new File(messageEntity.getFilePath());
				jsonObject.put("File", HttpTask.readBase64(new FileInputStream(soundFile)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.mParams.put("key", jsonObject.toString());

		this.mHttpMethod = HTTP_METHOD_POST_JSON;
	}
}
