/*
 * Receives pass-through payloads from the push SDK and turns them into app actions. New-message
 * signals start a server pull, type 8 shows a notification, and voice or video chat signals open
 * or close a call screen. Payloads are JSON; the main path acts only when there is a login token,
 * a "Type" key and a Data.SN that matches the logged-in account. Pulls share MessageService's
 * static request flags so the two services do not start overlapping requests, and the wake lock
 * taken here is released when MessageService handles the pull's response.
 */
package com.renrarix.xxt.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageListEntity;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.MessageRequest;
import com.renrarix.xxt.http.request.SendMessageRequest;
import com.renrarix.xxt.http.response.MessageResponse;
import com.renrarix.xxt.http.response.SendMessageResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.ui.activity.chat.VideoChatActivity;
import com.renrarix.xxt.ui.activity.chat.VoiceChatActivity;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.manager.MediaPlayerMachine;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.normal.StringUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGTIntentService extends GTIntentService
{
	/**
	 * Set by pushMessage and used by the chat and send helpers, so those helpers work only after
	 * pushMessage has stored it.
	 */
	private Context	mContext;

	@Override
	public void onReceiveServicePid (Context context, int pid)
	{

	}

	@Override
	public void onReceiveMessageData (Context context, GTTransmitMessage transmitMessage)
	{
		byte[] payload = transmitMessage.getPayload();

		if (payload != null)
		{
			// Decoded with the platform default charset.
			String data = new String(payload);

			if (!StringUtil.isEmpty(GlobalManager.getToken(context)))
			{
				try
				{
					JSONObject jsonObject = new JSONObject(data);
					// Payloads with neither key are ignored. A lowercase "type" is read only while
					// a call is in progress; an uppercase "Type" is passed to pushMessage.
					if (jsonObject.isNull("type") && jsonObject.isNull("Type"))
						return;

					if (!jsonObject.isNull("type"))
					{
						boolean isChating = isChating(context);
						if (isChating)
						{
							String msg = jsonObject.getString("data");
							JSONObject obj = new JSONObject(msg);
							if (obj.isNull("action"))
								return;
							String action = obj.getString("action");
							if ("invite".equals(action))
							{
							}
						}
						else
						{
							return;
						}
					}
					else if (!jsonObject.isNull("Type"))
					{
						pushMessage(context, data);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

	}

	@Override
	public void onReceiveClientId (Context context, String clientId)
	{
		Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientId);
	}

	@Override
	public void onReceiveOnlineState (Context context, boolean online)
	{

	}

	@Override
	public void onReceiveCommandResult (Context context, GTCmdMessage cmdMessage)
	{

	}

	@Override
	public void onNotificationMessageArrived (Context context, GTNotificationMessage notificationMessage)
	{

	}

	@Override
	public void onNotificationMessageClicked (Context context, GTNotificationMessage notificationMessage)
	{

	}

	private void pushMessage (Context context, String data)
	{
		if (StringUtil.isEmpty(data))
			return;

		mContext = context;

		try
		{
			JSONObject jsonObject = new JSONObject(data).getJSONObject("Data");
			String sn = jsonObject.getString("SN");

			// Pushes whose SN differs from the logged-in account's SN are dropped.
			if (!sn.equals(GlobalManager.getSN(context)))
			{
				return;
			}

			String content = jsonObject.getString("Content");
			Log.e("content", content + "");
			int type = jsonObject.getInt("MsgType");

			// Every type below 8 is a new-message signal: the pushed content is not stored, and a
			// pull fetches the messages instead.
			if (type < 8)
			{
				if (!StringUtil.isEmpty(GlobalManager.getToken(context)))
				{
					MediaPlayerMachine.getInstance(context);
					// The wake lock is taken before the running-pull check, so even a merged
					// request keeps the device awake until MessageService releases it after the
					// running pull.
					MediaPlayerMachine.acquireWakeLock();

					// Mirrors MessageService.requestMessage: a running pull only gets
					// mMsgReRequest set; otherwise the flags are claimed before the request
					// starts.
					if (MessageService.mMsgRequesting)
					{
						MessageService.mMsgReRequest = true;
						return;
					}
					else
					{
						MessageService.mMsgReRequest = false;
						MessageService.mMsgRequesting = true;
					}

					HttpManager.startRequest(context, new MessageRequest(MessageListEntity.class, context), new MessageResponse());
				}
			}
			else
			{
				if (type == 8)
				{
					showNotification(context, content, type + "");
				}
				else if (type == MessageEntity.MSG_TYPE_VOICE_CHAT || type == MessageEntity.MSG_TYPE_VIDEO_CHAT)
				{
					// Content containing a comma is a call offer for doChat. Without a comma it is
					// a hang-up for closeChat, expected as "object#number".
					if (content.contains(","))
					{
						doChat(context, content, type);
					}
					else
					{
						closeChat(content);
					}
				}
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void doChat (Context context, String content, int type)
	{
		TelephonyManager mTelMgr = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		boolean isChating = isChating(context);
		String[] arrStr = content.split(",");
		if (arrStr.length == 0)
		{
			return;
		}
		if (isChating)
		{
			// While busy, the offer is refused. The SN is arrStr[0] minus its last 13 characters:
			// a 20-character channel gives its first 7. A refusal with code "2" is sent back.
			if (arrStr[0].length() < 13)
			{
				return;
			}
			sendRefuseMessage("2", arrStr[0].substring(0, arrStr[0].length() - 13), arrStr[0], type);
		}
		else
		{
			// Otherwise four fields are needed: channel, a suffix whose length is cut from the
			// channel's end to get the caller SN, a token, and names. For example, channel
			// "abc123" with suffix "123" gives SN "abc".
			if (arrStr.length < 4 || arrStr[0].length() < arrStr[1].length())
			{
				return;
			}
			String sn = arrStr[0].substring(0, arrStr[0].length() - arrStr[1].length());

			SendEntity sendEntity = new SendEntity();
			sendEntity.setNames(arrStr[3]);
			sendEntity.setSNs(sn);

			if (type == MessageEntity.MSG_TYPE_VOICE_CHAT)
			{
				// The receiving call screen gets the full channel, the token and a SendEntity that
				// describes the caller.
				Intent intent = new Intent();
				intent.setClass(mContext, VoiceChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(VoiceChatActivity.PERSON_TYPE, VoiceChatActivity.PERSON_TYPE_RECEIVE);
				intent.putExtra("extra_channel", arrStr[0]);
				intent.putExtra("extra_token", arrStr[2]);
				intent.putExtra("extra_send", sendEntity);
				mContext.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent();
				intent.setClass(mContext, VideoChatActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra(VideoChatActivity.PERSON_TYPE, VideoChatActivity.PERSON_TYPE_RECEIVE);
				intent.putExtra("extra_channel", arrStr[0]);
				intent.putExtra("extra_token", arrStr[2]);
				intent.putExtra("extra_send", sendEntity);
				mContext.startActivity(intent);
			}
		}
	}

	private boolean isChating (Context context)
	{
		// Busy means either call activity is running or the phone's call state is not idle, i.e.
		// ringing or off-hook.
		TelephonyManager mTelMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return AppInfoUtil.isActivityRunning(context, VoiceChatActivity.class.getName())
				|| AppInfoUtil.isActivityRunning(context, VideoChatActivity.class.getName())
				|| mTelMgr.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	private void closeChat (String content)
	{
		// For example, "ch1#3" is broadcast as object "ch1" with arg1 3. Fewer than two parts, or
		// a second part that is not a number, is ignored.
		String[] arr = content.split("#");
		if (arr.length < 2)
		{
			return;
		}
		int arg1;
		try
		{
			arg1 = Integer.parseInt(arr[1]);
		}
		catch (NumberFormatException e)
		{
			return;
		}
		Intent intent = new Intent(BroadcastManager.getFullAction(mContext, BroadcastManager.ACTION_CLOSE_VOICE_CHAT));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, arr[0]);
		intent.putExtra(BroadcastManager.EXTRA_ARG1, arg1);
		mContext.sendBroadcast(intent);
	}

	private void sendRefuseMessage (String type, String sn, String channel, int msgType)
	{
		if (StringUtil.isEmpty(type))
			return;

		MessageEntity messageEntity = initSendMessage(sn, msgType);
		// The body is "channel#type", for example "ch1#2".
		messageEntity.setSmsContent(channel + "#" + type);
		sendTextMessage(messageEntity, false);
	}

	private MessageEntity initSendMessage (String sn, int type)
	{
		// Builds an outgoing entity from this account. The batch number is the current time in
		// milliseconds, and the given SN is both sender SN and recipient.
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(mContext));
		messageEntity.setBatchNumber(System.currentTimeMillis());
		messageEntity.setSenderSN(sn);
		messageEntity.setRecObject(sn);
		messageEntity.setMsgType(type);
		return messageEntity;
	}

	private void sendTextMessage (MessageEntity messageEntity, boolean resend)
	{
		SendMessageRequest request = new SendMessageRequest(MessageResultEntity.class, GlobalManager.getToken(mContext), messageEntity, resend);
		// tryCount is reset to 0, so if the send fails MessageService's retry branch can resend it
		// up to three times.
		messageEntity.setTryCount(0);
		SendMessageResponse response = new SendMessageResponse(messageEntity);
		HttpManager.startRequest(mContext, request, response);
	}

	private void showNotification (Context context, String message, String type)
	{
		// Same layout as MessageService's notification, but it shows the pushed text and carries
		// the type as an extra. Id 1 makes it replace the unread-count notification.
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("extra_msg_notification_type", type);
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.setClass(context, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder mBuilder = new Notification.Builder(this);
		mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.notification_title)).setContentText(message).setDefaults(Notification.DEFAULT_ALL)
				.setLights(Color.RED, 3000, 3000).setContentIntent(contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "hhxxt";
			String channelName = "消息通知";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			mBuilder.setChannelId(channelId);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			//指示灯
			channel.shouldShowLights();
			channel.enableLights(true);
			//角标
			channel.canShowBadge();
			channel.setShowBadge(true);
			//设置震动
			channel.enableVibration(true);
			channel.getAudioAttributes();
			channel.getGroup();
			mNotificationManager.createNotificationChannel(channel);
		}

		mNotificationManager.notify(1, mBuilder.build());
	}

}
