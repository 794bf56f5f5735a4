/*
 * Background task that deletes a batch of messages through LastMessageSet and then sends one
 * last-message-changed broadcast.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除消息任务
 */
public class DeleteMessagesTask extends AsyncTask
{
    private Context                 mContext;

    private List<MessageEntity>     mMessages = new ArrayList<MessageEntity>();

    public DeleteMessagesTask(Context context, List<MessageEntity> messages)
    {
        this.mContext = context;

        // The list is copied, so later changes to the caller's list don't affect the task; a null
        // list throws NullPointerException here.
        this.mMessages.addAll(messages);
    }

    @Override
    protected void taskExecute()
    {
        for (MessageEntity messageEntity : mMessages)
        {
            LastMessageSet.deleteMessage(mContext, messageEntity.getRecObject());
        }

        // The broadcast goes out once after every delete, even when the list was empty.
        Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
        mContext.sendBroadcast(intent);
    }
}
