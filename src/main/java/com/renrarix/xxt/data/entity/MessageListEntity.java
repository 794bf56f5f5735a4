/*
 * Turns a JSON array of message objects into a list of MessageEntity, parsing each element and
 * then unpacking course-push content with doSPMessage.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessageListEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<MessageEntity> mMessages;

	public MessageListEntity() {
		mMessages = new ArrayList<MessageEntity>();
	}

	public List<MessageEntity> getMessages() {
		return mMessages;
	}

	/**
	 * Appends to the existing list without clearing it, so parsing twice duplicates entries; a bad
	 * element throws and leaves the earlier ones added.
	 */
	@Override
	public void parseEntity(String entityJsonString) throws JSONException {
		JSONArray jsonArray = new JSONArray(entityJsonString);
		for (int i = 0; i < jsonArray.length(); i++) {
			String msgJson = jsonArray.getString(i);
			MessageEntity messageEntity = new MessageEntity();
			messageEntity.parseEntity(msgJson);
			// Must follow parseEntity, because doSPMessage decides by the parsed MsgType.
			messageEntity.doSPMessage(); // 课程推送信息处理
			mMessages.add(messageEntity);
		}
	}
}
