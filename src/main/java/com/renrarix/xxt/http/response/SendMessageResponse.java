/*
 * Applies the result of sending a message to the MessageEntity held since construction. On a clean
 * response, code 0 marks the entity sent and updates the stored row with the new batch number,
 * passing the old one. Any other code marks it failed, passing 0. A transport error becomes a
 * recorded failure only after more than 2 tries, and the task error is then cleared. Each recorded
 * outcome refreshes the last message, except for voice and video chat types.
 */
package com.renrarix.xxt.http.response;

import android.content.Context;

import com.renrarix.xxt.asynctask.UpdateLastMessageTask;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

public class SendMessageResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;
	
	private MessageEntity mMessageEntity;
	private long mBatchNumber;
	
	public SendMessageResponse(MessageEntity messageEntity)
	{
		this.mMessageEntity = messageEntity;
	}
	
	public MessageEntity getMessageEntity()
	{
		return mMessageEntity;
	}
	public void setMessageEntity(MessageEntity entity)
	{
		this.mMessageEntity = entity;
	}

	public long getBatchNumber()
	{
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber)
	{
		this.mBatchNumber = batchNumber;
	}

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception
	{
		MessageEntity entity = getMessageEntity();
		// Read first because the success branch overwrites the entity's batch number but still
		// passes this old value to updateMessage.
		long batchNumber = entity.getBatchNumber();
		setBatchNumber(batchNumber);
		if(getTaskError() == AsyncTask.TaskError.NONE)
		{
			
			MessageResultEntity messageResultEntity = (MessageResultEntity)getBaseEntity();
			if(messageResultEntity.getCode() == 0)
			{
				entity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
				entity.setBatchNumber(messageResultEntity.getBatchNumber());
				MessageSet.updateMessage(context, entity, batchNumber);
			}
			else
			{
				entity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_FAIL);
				MessageSet.updateMessage(context, entity, 0);
			}
			updateLastMessage(context, entity);
		}
		else
		{
			if(entity.getTryCount() > 2)
			{
				entity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_FAIL);
				MessageSet.updateMessage(context, entity, 0);
				updateLastMessage(context, entity);
				setTaskError(AsyncTask.TaskError.NONE);
			}
		}
	}

	private void updateLastMessage(Context context, MessageEntity entity)
	{
		// Voice and video chat entities are still updated in MessageSet but never start a
		// last-message task.
		if(entity.getMsgType() != MessageEntity.MSG_TYPE_VOICE_CHAT && entity.getMsgType() != MessageEntity.MSG_TYPE_VIDEO_CHAT)
		{
			UpdateLastMessageTask task = new UpdateLastMessageTask(context, entity);
			task.setResponse(true);
			task.start();
		}
	}
}
