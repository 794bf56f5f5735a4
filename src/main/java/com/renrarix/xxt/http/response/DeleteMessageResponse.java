/*
 * Mirrors a successful server-side delete in the local message store and keeps the conversation's
 * last-message summary in step. The constructor fixes the delete-all flag and the recObject. For a
 * single-message delete, setMessageEntity must supply the message before saveDataToDB runs.
 * saveDataToDB clears or deletes rows in MessageSet. Only if LastMessageSet already held an entry
 * does it then empty or refresh that summary and broadcast ACTION_LAST_MESSAGE_CHANGED.
 */
package com.renrarix.xxt.http.response;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.HttpResponse;

import java.util.List;

public class DeleteMessageResponse extends HttpResponse
{
    private static final long serialVersionUID = 1L;
    
    private boolean mDeleteAll;
    private String mRecObject;

    private MessageEntity mMessageEntity;

    public DeleteMessageResponse(boolean deleteAll, String recObject)
    {
        mDeleteAll = deleteAll;
        mRecObject = recObject;
    }

    public boolean isDeleteAll()
    {
        return mDeleteAll;
    }

    public void setDeleteAll(boolean deleteAll)
    {
        mDeleteAll = deleteAll;
    }

    public String getRecObject()
    {
        return mRecObject;
    }

    public void setRecObject(String recObject)
    {
        mRecObject = recObject;
    }

    public MessageEntity getMessageEntity()
    {
        return mMessageEntity;
    }

    public void setMessageEntity(MessageEntity messageEntity)
    {
        mMessageEntity = messageEntity;
    }

    @Override
    public void saveDataToDB(Context context, Thread thread) throws Exception
    {
        // Unlike the other responses here, this checks only the entity code and not the task
        // error; a non-zero code leaves the database unchanged.
        if (getBaseEntity().getCode() != 0)
        {
            return;
        }

        // Checked before anything is deleted, so a summary is only rewritten, and a broadcast only
        // sent, for conversations that already had one.
        boolean isExist = LastMessageSet.isMessageExist(context, getRecObject());

        if (isDeleteAll())
        {
            // Delete-all mode works on mRecObject and ignores mMessageEntity.
            MessageSet.clearMessages(context, getRecObject());
            if (isExist == true)
            {
                LastMessageSet.setMessageContentEmpty(context, getRecObject());
                Intent intent = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
                context.sendBroadcast(intent);
            }

        }
        else
        {
            // Single-message mode needs mMessageEntity set; the lookups below use that entity's
            // own recObject, not mRecObject.
            MessageSet.deleteMessage(context, getMessageEntity());
            if (isExist == true)
            {
                // Asks MessageSet for what remains of the same conversation after the delete.
                List<MessageEntity> entitys = MessageSet.getMessageEntitys(context, getMessageEntity().getRecObject(),
                        Long.MAX_VALUE, 1);
                // Nothing left empties the summary; otherwise the last element returned becomes
                // the new summary.
                if (entitys.size() <= 0)
                {
                    LastMessageSet.setMessageContentEmpty(context, getMessageEntity().getRecObject());
                }
                else
                {
                    LastMessageSet.updateMessage(context, entitys.get(entitys.size() - 1));
                }
                Intent intent = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
                context.sendBroadcast(intent);
            }

        }

    }
}
