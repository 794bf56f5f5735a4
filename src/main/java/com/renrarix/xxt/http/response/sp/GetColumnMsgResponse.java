/*
 * Turns the first entry of a fetched column message list into a stored local message. saveDataToDB
 * checks for an error or an empty list, then insertColumnMessage fills a MessageEntity from that
 * entry and from the SpEntity given at construction. It inserts the message and starts an
 * UpdateLastMessageTask with it.
 */
package com.renrarix.xxt.http.response.sp;

import android.content.Context;

import com.renrarix.xxt.asynctask.UpdateLastMessageTask;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgListEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

import org.json.JSONException;

public class GetColumnMsgResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;
	
	private SpEntity mSpEntity;
	
	public GetColumnMsgResponse(SpEntity spEntity) {
		mSpEntity = spEntity;
	}

	public SpEntity getSpEntity() {
		return mSpEntity;
	}
	
	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		// Any task error leaves the local store unchanged.
		if(getTaskError() != AsyncTask.TaskError.NONE){
			return;
		}
		SpMsgListEntity groupMsgListEntity =(SpMsgListEntity) getBaseEntity();
		// An empty list stores nothing; otherwise only element 0 is used and the rest are ignored.
		if(groupMsgListEntity.getSpMsgCells().size() <= 0)
		{
			return;
		}
		SpMsgEntity groupMsgEntity = groupMsgListEntity.getSpMsgCells().get(0);
		insertColumnMessage(context, groupMsgEntity);
	}
	
	private void insertColumnMessage(Context context,SpMsgEntity gme)
	{
		MessageEntity me = new MessageEntity();
		
		me.setAccountSn(GlobalManager.getSN(context));
		me.setBatchNumber(gme.getBatchNumber());
		// The sp code, turned into a string, serves as the recipient here and as the sender below.
		me.setRecObject(""+mSpEntity.getSpCode());
		me.setRecObjectName(mSpEntity.getName());
		me.setSmsContent(gme.getTitle());
		me.setMsgType(MessageEntity.MSG_TYPE_SP);
		me.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
		// The not-sent flag, send-success status and ID 0 are fixed values for every column
		// message.
		me.setSend(false);
		me.setID(0L);

		me.setSenderSN(""+mSpEntity.getSpCode());
		me.setSenderName(mSpEntity.getName());
		
		me.setSpMsgId(gme.getSvrMessageId());
		try {
			me.setSpMsgContent(gme.getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The insert comes before the task starts, so the task is handed a message that is already
		// stored.
		MessageSet.insertMessage(context, me);
		UpdateLastMessageTask at = new UpdateLastMessageTask(context, me);
		at.setResponse(true);
		at.start();
	}

}
