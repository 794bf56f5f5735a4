/*
 * Parses the server's reply to a send request: a tag ID, two count strings, a batch number, an
 * attachment ID, and any auto-reply messages listed under AutoReply1. Unlike MessageListEntity,
 * the replies are not passed through doSPMessage, so course-type replies keep their raw content.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageResultEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String mTagID;
	/**
	 * Both counts are stored as strings exactly as received; they stay null until parseEntity
	 * finds the keys.
	 */
	private String mTCount;
	private String mFCount;
	private long mBatchNumber;
	private long mAttachId;
	private List<MessageEntity> mReplyMessages;

	/**
	 * Only the tag ID and the reply list get non-null defaults; both counts start as null and both
	 * numbers as 0.
	 */
	public MessageResultEntity() {
		mTagID = "";
		mReplyMessages = new ArrayList<MessageEntity>();
	}

	public String getTagID() {
		return mTagID;
	}

	public void setTagID(String mTagID) {
		this.mTagID = mTagID;
	}

	public String getTCount() {
		return mTCount;
	}

	public void setTCount(String mTCount) {
		this.mTCount = mTCount;
	}

	public String getFCount() {
		return mFCount;
	}

	public void setFCount(String mFCount) {
		this.mFCount = mFCount;
	}

	public long getBatchNumber() {
		return mBatchNumber;
	}

	public void setBatchNumber(long mBatchNumber) {
		this.mBatchNumber = mBatchNumber;
	}

	public long getAttachId() {
		return mAttachId;
	}

	public void setAttachId(long mAttachId) {
		this.mAttachId = mAttachId;
	}

	public List<MessageEntity> getReplyMessages() {
		return mReplyMessages;
	}

	/**
	 * Replaces the list object; a later parseEntity appends its replies to whatever list was set
	 * here.
	 */
	public void setReplyMessages(List<MessageEntity> replyMessages) {
		this.mReplyMessages = replyMessages;
	}

	/**
	 * Missing or null keys keep their current values. An AutoReply1 element that fails to parse
	 * throws, leaving the replies before it already in the list.
	 */
	@Override
	public void parseEntity(String entityJsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(entityJsonString);
		if (!jsonObj.isNull("TagID")) {
			this.mTagID = jsonObj.getString("TagID");
		}
		if (!jsonObj.isNull("TCount")) {
			this.mTCount = jsonObj.getString("TCount");
		}
		if (!jsonObj.isNull("FCount")) {
			this.mFCount = jsonObj.getString("FCount");
		}
		if (!jsonObj.isNull("BatchNumber")) {
			this.mBatchNumber = jsonObj.getLong("BatchNumber");
		}
		if (!jsonObj.isNull("AttachId")) {
			this.mAttachId = jsonObj.getLong("AttachId");
		}
		if (!jsonObj.isNull("AutoReply1")) {
			JSONArray jsonArray = jsonObj.getJSONArray("AutoReply1");
			for (int i = 0; i < jsonArray.length(); i++) {
				String msgJson = jsonArray.getString(i);
				MessageEntity messageEntity = new MessageEntity();
				messageEntity.parseEntity(msgJson);
				mReplyMessages.add(messageEntity);
			}
		}
	}
}
