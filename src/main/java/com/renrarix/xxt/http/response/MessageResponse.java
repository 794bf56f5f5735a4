/*
 * Stores a fetched message list for the signed-in account. saveDataToDB gives each message a
 * direction and a counterpart (recObject), stores it through MessageSet and queues audio or video
 * downloads. It also keeps a map from each counterpart to its newest message, with a running
 * unread count. A second pass turns each map entry into a LastMessageSet update and an unread
 * count, then sends a last-message-changed broadcast. Voice and video chat messages are never
 * stored or counted here.
 */
package com.renrarix.xxt.http.response;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageNoRemindSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageListEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageResponse extends HttpResponse
{

	private static final long serialVersionUID = 1L;

	@Override
	public void saveDataToDB(Context context, Thread thread)
			throws Exception
	{
		if(getTaskError() != AsyncTask.TaskError.NONE)
		{
			return;
		}
		// Only a MessageListEntity with code 0 is processed; any other code writes nothing.
		final MessageListEntity entity = (MessageListEntity)getBaseEntity();
		if(entity.getCode() == 0)
		{
			List<MessageEntity> messages = entity.getMessages();
			String senderSn = GlobalManager.getSN(context);
			Map<String, MessageEntity> map = new HashMap<String, MessageEntity>();
			// The account SN is needed to tell sent messages from received ones, so without it
			// nothing is touched.
			if(StringUtil.isEmpty(senderSn))
			{
				return;
			}
			for (int i = 0; i < messages.size(); i++)
			{
				// On interruption, messages already handled stay stored, but the map pass and the
				// broadcast are skipped.
				if(thread.isInterrupted())
				{
					return;
				}
				MessageEntity messageEntity = messages.get(i);
				messageEntity.setAccountSn(senderSn);
				if(messageEntity.getSenderSN().equals(senderSn))
				{
					// own message marked with "[c]" is treated as received, with the marker stripped
					if(messageEntity.getSmsContent().contains("[c]"))
					{
						messageEntity.setRecObject(messageEntity.getSenderSN());
						messageEntity.setRecObjectName(messageEntity.getSenderName());
						messageEntity.setSend(false);
						messageEntity.setSmsContent(messageEntity.getSmsContent().replace("[c]", ""));
					}
					else
					{
						messageEntity.setRecObject(messageEntity.getReceiverSN());
						messageEntity.setRecObjectName(messageEntity.getReceiverName());
						messageEntity.setSend(true);
					}
				}
				else
				{
					messageEntity.setRecObject(messageEntity.getSenderSN());
					messageEntity.setRecObjectName(messageEntity.getSenderName());
					messageEntity.setSend(false);
				}
				// Only unread incoming messages (receiver state 0) start at count 1; others keep
				// the count they arrived with.
				if(!messageEntity.isSend() && messageEntity.getReceiverState()==0)
				{
					messageEntity.setMsgCount(1);
				}
				messageEntity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
				if(messageEntity.isSend())
				{
					//自己给别人发
					List<MessageEntity> messageEntities = MessageSet.getMessageEntitys(context, messageEntity.getRecObject(), Long.MAX_VALUE, 1);
					if(messageEntities!=null && messageEntities.size()>0)
					{
						if(messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VOICE_CHAT && messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VIDEO_CHAT)
						{
							// Removing the entity shifts the next element into index i, so i is
							// stepped back to avoid skipping it.
							if(MessageSet.insertMessage(context, messageEntity))
							{
								messages.remove(messageEntity);
								i--;
							}
							if(messageEntity.getMsgType() == MessageEntity.MSG_TYPE_AUDIO)
							{
								downloadAudio(context, messageEntity);
							}
							// The map keeps the newest entity per counterpart, carrying the sum of
							// counts so far: counts 1, 1, 1 for one counterpart become 1, 2, 3,
							// and the entry ends at 3.
							if(map.containsKey(messageEntity.getRecObject()))
							{
								MessageEntity maxEntity = map.get(messageEntity.getRecObject());
								messageEntity.setMsgCount(messageEntity.getMsgCount()+maxEntity.getMsgCount());
							}
							map.put(messageEntity.getRecObject(), messageEntity);
						}
					}
				}
				else 
				{
					if(messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VOICE_CHAT && messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VIDEO_CHAT)
					{
						if(MessageSet.insertMessage(context, messageEntity))
						{
							messages.remove(messageEntity);
							i--;
							// already stored, and counted as unread then
							messageEntity.setMsgCount(0);
						}
						if(messageEntity.getMsgType() == MessageEntity.MSG_TYPE_AUDIO)
						{
							downloadAudio(context, messageEntity);
						}
						if(messageEntity.getMsgType() == MessageEntity.MSG_TYPE_VIDEO)
						{
							downloadVideo(context, messageEntity);
						}
						// A message for which insertMessage returned true adds 0, so counts 1, 0,
						// 1 for one sender end at 2.
						if(map.containsKey(messageEntity.getRecObject()))
						{
							MessageEntity maxEntity = map.get(messageEntity.getRecObject());
							messageEntity.setMsgCount(messageEntity.getMsgCount()+maxEntity.getMsgCount());
						}
						map.put(messageEntity.getRecObject(), messageEntity);
					}
				}
				// Compares against the list's current size, after any removals; the message that
				// matches has its JSON saved as the account's last message.
				if(i == messages.size()-1)
				{
					ShareManager.setLastMessage(GlobalManager.getSN(context), context, messageEntity.jsonToString());
				}
			}
			if(map.size()>0)
			{
				Set<String> keys = map.keySet();
				for (String key : keys)
				{
					MessageEntity maxEntity = map.get(key);
					// The conversation row uses the final entry of the stored list for this
					// counterpart; the map entity supplies only the unread count and the sender
					// SN.
					List<MessageEntity> messageEntities = MessageSet.getMessageEntitys(context, maxEntity.getRecObject(), Long.MAX_VALUE, 1);
					MessageEntity messageEntity = messageEntities.get(messageEntities.size()-1);
					if(messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VOICE_CHAT && messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VIDEO_CHAT)
					{
						LastMessageSet.insertOrUpdateMessage(context, messageEntity, false);
					}
					// Senders listed in MessageNoRemindSet get no unread-count update, though
					// their last-message row was still updated above.
					if(!MessageNoRemindSet.isExist(context, maxEntity.getSenderSN()))
					{
						if(messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VOICE_CHAT && messageEntity.getMsgType() != MessageEntity.MSG_TYPE_VIDEO_CHAT)
						{
							LastMessageSet.updateUnreadCount(context, maxEntity.getMsgCount(),maxEntity.getRecObject());
						}
					}
				}
				if(!AppInfoUtil.isActivityRunOnForeground(context, "com.renrarix.xxt.ui.activity.message.SendMessageActivity")||!AppInfoUtil.isActivityRunOnForeground(context, "com.renrarix.xxt.ui.activity.application.sp.SPInfoActivity")||AppInfoUtil.isAppRunOnForeground(context))
				{
					Log.e("broadcast", "broadcast");
					String action = BroadcastManager.getFullAction(context, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED);
					Intent newMessageReceiveIntent = new Intent(action);
					// ARG2 is 0 while a voice or video chat activity is running, and 1 otherwise.
					if(AppInfoUtil.isActivityRunning(context, "com.renrarix.xxt.ui.activity.chat.VoiceChatActivity")||AppInfoUtil.isActivityRunning(context, "com.renrarix.xxt.ui.activity.chat.VideoChatActivity"))
					{
						newMessageReceiveIntent.putExtra(BroadcastManager.EXTRA_ARG2, 0);
					}
					else
					{
						newMessageReceiveIntent.putExtra(BroadcastManager.EXTRA_ARG2, 1);	
					}
					context.sendBroadcast(newMessageReceiveIntent); 
				}
			}
		}
	}
	
	/**
	 * Requests the video named by the whole SMS content, but only when FileUtil.isEmptyFile
	 * reports its local path as empty; exceptions are printed and swallowed.
	 */
	private void downloadVideo(Context context, MessageEntity messageEntity)
	{
		try
		{
			String url = XxtUtil.getVideoUrl(context, messageEntity.getSmsContent());
			FileTask task = new FileTask(url);
			task.setFileType(FileTask.FileType.VIDEO);
			String path = task.getFullPath(context);
			boolean isExist = FileUtil.isEmptyFile(path);
			if(isExist)
			{
				FileDownloadManager.requestDownloadFile(context, task);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void downloadAudio(Context context, MessageEntity messageEntity)
	{
		try
		{
			// The second comma-separated field of the content builds the URL; content without a
			// comma throws here and is only printed, so no download starts.
			String url = XxtUtil.getMsgAudioUrl(context, messageEntity.getSmsContent().split("\\,")[1]);
			FileTask task = new FileTask(url);
			task.setFileType(FileTask.FileType.AUDIO);
			String path = task.getFullPath(context);
			boolean isExist = FileUtil.isEmptyFile(path);
			if(isExist)
			{
				FileDownloadManager.requestDownloadFile(context, task);
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
