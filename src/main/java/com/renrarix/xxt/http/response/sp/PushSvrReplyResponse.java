/*
 * Holds the outgoing message for a send request and, when the reply is handled, writes the send
 * result back to the local message store. saveDataToDB follows one of three paths. On a task error
 * it marks the message failed, but only once the try count is above two. On a zero result code it
 * marks the message sent, stores the returned tag and batch number, and inserts every auto-reply
 * as a received message. On any other code it marks the message failed. Every path that writes a
 * status then starts an UpdateLastMessageTask for the same entity.
 */
package com.renrarix.xxt.http.response.sp;

import android.content.Context;

import com.renrarix.xxt.asynctask.UpdateLastMessageTask;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

import org.json.JSONException;

public class PushSvrReplyResponse extends HttpResponse {
	
	private static final long serialVersionUID = 1L;
	private MessageEntity mMessageEntity;
	/**
	 * Batch number the message had before saveDataToDB replaced it with the server's value; it is
	 * set on every call to saveDataToDB.
	 */
	private long mBatchNumber;
	
	public PushSvrReplyResponse(MessageEntity entity){
		mMessageEntity = entity;
	}
	
	public MessageEntity getMessageEntity() {
		return mMessageEntity;
	}

	public void setMessageEntity(MessageEntity mMessageEntity) {
		this.mMessageEntity = mMessageEntity;
	}

	public long getBatchNumber() {
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		this.mBatchNumber = batchNumber;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		MessageEntity entity = getMessageEntity();
		// Read before the server's batch number overwrites it later in the success path, so this
		// older value is what goes into mBatchNumber and into the success-path updateMessage call.
		long number = entity.getBatchNumber();
		setBatchNumber(number);
		if(getTaskError() != AsyncTask.TaskError.NONE){
			
			// With a try count of 0, 1 or 2 nothing is written, so the message keeps its status
			// and the task error stays set.
			if(entity.getTryCount() > 2){
				entity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_FAIL);
				MessageSet.updateMessage(context, entity, 0);
				updateLastMessage(context, entity);
				//更新后恢复成无错误的状态
				setTaskError(AsyncTask.TaskError.NONE);
			}
			
		}else{
			MessageResultEntity reponseEntity = (MessageResultEntity) getBaseEntity();
			if(reponseEntity.getCode() == 0){
				entity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
				// On success the message content is replaced by the tag ID the server returned.
				entity.setSmsContent(reponseEntity.getTagID());
				entity.setBatchNumber(reponseEntity.getBatchNumber());
				MessageSet.updateMessage(context, entity, number);
				//处理自动回复消息
				for(int i = 0 ; i < reponseEntity.getReplyMessages().size() ; i++){
					// Each reply becomes its own received row; an empty reply list inserts
					// nothing.
					insertAutoReplyMessage(context, entity, reponseEntity.getReplyMessages().get(i));
				}
			}else{
				entity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_FAIL);
				MessageSet.updateMessage(context, entity, 0);
			}
			updateLastMessage(context, entity);
		}
	}

	private void updateLastMessage(Context context , MessageEntity entity){
		UpdateLastMessageTask updateLastMessageTask = new UpdateLastMessageTask(context, entity);
		updateLastMessageTask.setResponse(true);
		updateLastMessageTask.start();
	}
	
	/**
	 * Builds an incoming message whose sender is the original recipient, with ID 0, status sent,
	 * and the send flag off. For SP-type replies the content is parsed as JSON: the title becomes
	 * the shown content and the raw JSON is kept as the SP content. If parsing throws, the stack
	 * trace is printed and the title and ID are taken from the unparsed SpMsgEntity.
	 */
	private void insertAutoReplyMessage(Context context , MessageEntity requestEntity , MessageEntity response){
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(requestEntity.getAccountSn());
		messageEntity.setRecObject(requestEntity.getRecObject());
		messageEntity.setRecObjectName(requestEntity.getRecObjectName());
		messageEntity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
		messageEntity.setSend(false);
		messageEntity.setID(0);
		messageEntity.setSenderSN(requestEntity.getRecObject());
		messageEntity.setSenderName(requestEntity.getRecObjectName());
		messageEntity.setBatchNumber(response.getBatchNumber());
		messageEntity.setMsgType(response.getMsgType());
		messageEntity.setSmsContent(response.getSmsContent());
		if(response.getMsgType() == MessageEntity.MSG_TYPE_SP){
			SpMsgEntity spMsgEntity = new SpMsgEntity();
			try {
				spMsgEntity.parseEntity(response.getSmsContent());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			messageEntity.setSmsContent(spMsgEntity.getTitle());
			messageEntity.setSpMsgId(spMsgEntity.getSvrMessageId());
			messageEntity.setSpMsgContent(response.getSmsContent());
		}
		MessageSet.insertMessage(context, messageEntity);
	}
}
