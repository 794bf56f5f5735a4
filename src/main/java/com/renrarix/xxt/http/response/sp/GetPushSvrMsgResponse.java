package com.renrarix.xxt.http.response.sp;

import android.content.Context;
import android.content.Intent;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageNoRemindSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.sp.SpListEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.List;

import org.json.JSONException;

public class GetPushSvrMsgResponse extends HttpResponse {

	private static final long serialVersionUID = 1L;

	@Override
	public void saveDataToDB(Context context, Thread thread) throws Exception {
		if (getTaskError() != AsyncTask.TaskError.NONE) {
			return;
		}
		SpListEntity listEntity = (SpListEntity) getBaseEntity();
		// A non-zero code or an empty list stores nothing and sends no broadcast.
		if (listEntity.getCode() != 0) {
			return;
		}
		if (listEntity.getSps().size() <= 0) {
			return;
		}
		// For each service, all messages are inserted before its last-message entry is refreshed.
		for (int i = 0; i < listEntity.getSps().size(); i++) {
			SpEntity e = listEntity.getSps().get(i);
			List<SpMsgEntity> msgEntitys = e.getSpMsgCells();
			for (int j = 0; j < msgEntitys.size(); j++) {
				insertMessage(context, msgEntitys.get(j), e);
			}
			// The last-message entry is read back from MessageSet, not taken from the inserted
			// entities.
			List<MessageEntity> mes = MessageSet.getMessageEntitys(context, e.getSpCode(), Long.MAX_VALUE, 1);
			LastMessageSet.insertOrUpdateMessage(context, mes.get(mes.size()-1), true);
			// Services in the no-remind set still get new messages, but no unread increment.
			if (!MessageNoRemindSet.isExist(context, e.getSpCode())) {
				// The unread count grows by the messages received, e.g. three cells add 3.
				LastMessageSet.updateUnreadCount(context, msgEntitys.size(), e.getSpCode());
			}
		}
		// Sent once after every service is processed, not once per service.
		Intent intent = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
		intent.putExtra(BroadcastManager.EXTRA_ARG1, 1);
		context.sendBroadcast(intent);
	}

	private void insertMessage(Context context, SpMsgEntity spme, SpEntity spe) {
		MessageEntity me = new MessageEntity();
		me.setAccountSn(GlobalManager.getSN(context));
		me.setBatchNumber(spme.getBatchNumber());
		me.setRecObject("" + spe.getSpCode());
		me.setRecObjectName(spe.getName());
		me.setSmsContent(spme.getTitle());
		// Must match the values GetColumnMsgResponse uses for column messages.
		me.setMsgType(MessageEntity.MSG_TYPE_SP);
		me.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
		me.setSend(false);
		me.setID(0L);
		me.setSenderSN("" + spe.getSpCode());
		me.setSenderName(spe.getName());
		me.setSpMsgId(spme.getSvrMessageId());
		try {
			me.setSpMsgContent(spme.getJsonString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MessageSet.insertMessage(context, me);
	}
	
}
