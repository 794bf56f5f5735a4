/*
 * Copies the newest stored message of a recipient into LastMessageSet and announces the change.
 * taskExecute reads one message for the recipient of the entity given at construction, stores the
 * last element of that result together with the response flag, and then broadcasts
 * ACTION_LAST_MESSAGE_CHANGED.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.List;

public class UpdateLastMessageTask extends AsyncTask
{
	private Context mContext;
	/**
	 * Stays false unless setResponse is called before the task runs.
	 */
	private boolean mResponse;
	private MessageEntity mMessageEntity;

	public UpdateLastMessageTask(Context context, MessageEntity messageEntity)
	{
		mContext = context;
		mMessageEntity = messageEntity;
	}

	@Override
	protected void taskExecute()
	{
		// Only a recipient with at least one stored message has a last message to store.
		List<MessageEntity> messageEntitys = MessageSet.getMessageEntitys(mContext, mMessageEntity.getRecObject(), Long.MAX_VALUE, 1);
		if (!messageEntitys.isEmpty())
		{
			// The last element of the returned list is the one stored.
			MessageEntity lastMessageEntity = messageEntitys.get(messageEntitys.size() - 1);

			LastMessageSet.insertOrUpdateMessage(mContext, lastMessageEntity, mResponse);
		}

		// Sent even when no message was found, always with EXTRA_ARG1 set to 1.
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
		intent.putExtra(BroadcastManager.EXTRA_ARG1, 1);
		mContext.sendBroadcast(intent);
	}

	public void setResponse(boolean response)
	{
		mResponse = response;
	}
}
