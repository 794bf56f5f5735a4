/*
 * Runs as a background Android service that keeps the user's message list in step with the server,
 * drives several publish managers, and maintains an unread-count notification. onCreate starts the
 * publish managers and registers for broadcasts. Non-guard accounts also start the GZ manager,
 * apply the push switch and broadcast ACTION_TIME_LINK, which returns through notifyBroadcast as a
 * MSG_REQUEST_MESSAGE on the handler. HTTP results arrive as ACTION_HTTP_REQUEST broadcasts and
 * are routed by response type in broadcastHttp: message pulls repeat while pages are non-empty,
 * and failed sends are retried after 20 seconds. The static request flags are shared with
 * MyGTIntentService, so a pull asked for while another is running becomes one follow-up pull.
 */
package com.renrarix.xxt.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageListEntity;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.http.request.FeedbackRequest;
import com.renrarix.xxt.http.request.MessageRequest;
import com.renrarix.xxt.http.request.SendMediaMessageRequest;
import com.renrarix.xxt.http.request.SendMessageRequest;
import com.renrarix.xxt.http.request.sp.PushSvrReplyRequest;
import com.renrarix.xxt.http.response.FeedbackResponse;
import com.renrarix.xxt.http.response.MessageResponse;
import com.renrarix.xxt.http.response.NeedLoadImageResponse;
import com.renrarix.xxt.http.response.SendMediaMessageResponse;
import com.renrarix.xxt.http.response.SendMessageResponse;
import com.renrarix.xxt.http.response.sp.PushSvrReplyResponse;
import com.renrarix.xxt.manager.ExpressPublishManager;
import com.renrarix.xxt.manager.GZPublishManager;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.HWPublishManager;
import com.renrarix.xxt.manager.PatrolInfoPublishManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.WrongBookPublishManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.HomeActivity;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
import com.renrarix.xxt.util.manager.BroadcastListener;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.manager.MediaPlayerMachine;
import com.renrarix.xxt.util.network.downloads.image.ImageManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.igexin.sdk.PushManager;

/**
 * Gets its own handler messages through HandlerCallback and app-wide broadcasts through
 * BroadcastListener; handleMessage and notifyBroadcast are the two dispatch points.
 */
public class MessageService extends Service implements BroadcastListener, HandlerCallback
{
	/**
	 * Values for mHandler's what field, dispatched in handleMessage.
	 */
	public static final int		MSG_REQUEST_MESSAGE		= 1;
	public static final int		MSG_REQUEST_NEED_LOADING_IMAGE	= 2;
	public static final int		MSG_RESEND_TEXT_MESSAGE		= 3;
	public static final int		MSG_RESEND_MEDIA_MESSAGE	= 4;
	public static final int		MSG_RESEND_SP_MESSAGE		= 5;

	/**
	 * Static so MyGTIntentService can read and set them directly. mMsgRequesting is true from the
	 * start of a MessageRequest until its MessageResponse reaches broadcastHttp; mMsgReRequest
	 * records that another pull was asked for in the meantime.
	 */
	public static boolean		mMsgReRequest			= false;
	public static boolean		mMsgRequesting			= false;

	/**
	 * Posts work back to handleMessage on this service; it also carries the delayed follow-up
	 * pulls and the 20-second resends.
	 */
	protected NormalHandler<HandlerCallback>	mHandler;

	private BroadcastManager			mBroadcastManager;

	private ExpressPublishManager			mExpressPublishManager;

	private HWPublishManager				mHWPublishManager;

	private WrongBookPublishManager			mWrongBookPublishManager;

	private GZPublishManager				mGZPublishManager;

	private PatrolInfoPublishManager			mPatrolInfoPublishManager;

	/**
	 * Last unread total seen by updateNotification, so the notification is reposted only when the
	 * total changes.
	 */
	private int						mNewCount;

	@Override
	public void onCreate ()
	{
		super.onCreate();
		// Must exist before the ACTION_TIME_LINK broadcast below is handled, because
		// notifyBroadcast posts that broadcast to this handler.
		mHandler = new NormalHandler<HandlerCallback>(this);

		initBroadcast();

		startWrongBookPublishManager();

		startExpressPublishManager();

		startHWPublishManager();

		startPatrolInfoPublishManager();

		// Guard accounts get no GZ publishing, no push and no initial pull, and push is turned off
		// for them. mGZPublishManager then stays null, which is why later code checks it.
		if (!XxtUtil.isGuardAccount(this))
		{
			startGZPublishManager();

			startXGPush();

			// The service sends this broadcast to itself; the ACTION_TIME_LINK registration in
			// initBroadcast turns it into the first MSG_REQUEST_MESSAGE.
			MessageService.this
					.sendBroadcast(new Intent(BroadcastManager.getFullAction(MessageService.this, BroadcastManager.ACTION_TIME_LINK)));
		}
		else
		{
			PushManager.getInstance().turnOffPush(this);
		}

	}

	private void startHWPublishManager ()
	{
		mHWPublishManager = new HWPublishManager(this);
		mHWPublishManager.start();
	}

	private void startGZPublishManager ()
	{
		mGZPublishManager = new GZPublishManager(this);
		mGZPublishManager.start();
	}

	private void startWrongBookPublishManager ()
	{
		mWrongBookPublishManager = new WrongBookPublishManager(this);
		mWrongBookPublishManager.start();
	}

	private void startExpressPublishManager ()
	{
		mExpressPublishManager = new ExpressPublishManager(this);
		mExpressPublishManager.start();
	}

	private void startPatrolInfoPublishManager ()
	{
		mPatrolInfoPublishManager = new PatrolInfoPublishManager(this);
		mPatrolInfoPublishManager.start();
	}

	private void startXGPush ()
	{
		// Push is turned on or off to match the service switch stored in ShareManager.
		if (ShareManager.getServiceSwitch(this, true))
		{
			PushManager.getInstance().turnOnPush(this);
		}
		else
		{
			PushManager.getInstance().turnOffPush(this);
		}
	}

	@Override
	public IBinder onBind (Intent intent)
	{
		// Started service only; binding is not supported.
		return null;
	}

	@Override
	public void handleMessage (Message msg)
	{
		switch (msg.what)
		{
			case MSG_REQUEST_MESSAGE:
				// Without a login token no pull is made, and the wake lock is released here
				// instead, because no response will come back to release it.
				if (!StringUtil.isEmpty(GlobalManager.getToken(this)))
				{
					requestMessage();
				}
				else
				{
					MediaPlayerMachine.releaseWakeLock();
				}
				break;
			case MSG_RESEND_TEXT_MESSAGE:
				// msg.obj is the MessageEntity whose send failed, attached by broadcastHttp so the
				// retry count travels with it.
				MessageEntity textMsgEntity = (MessageEntity) msg.obj;
				resendTextMessage(textMsgEntity);
				break;
			case MSG_RESEND_MEDIA_MESSAGE:
				MessageEntity mediaMsgEntity = (MessageEntity) msg.obj;
				resendMediaMessage(mediaMsgEntity);
				break;
			case MSG_RESEND_SP_MESSAGE:
				MessageEntity spMsgEntity = (MessageEntity) msg.obj;
				resendSpMessage(spMsgEntity);
				break;
			default:
				break;
		}
	}

	private void requestMessage ()
	{
		// While a pull is running, only mark that another one is wanted; broadcastHttp schedules
		// it when the current response arrives.
		if (mMsgRequesting)
		{
			mMsgReRequest = true;
			return;
		}

		mMsgRequesting = true;
		mMsgReRequest = false;

		HttpManager.startRequest(this, new MessageRequest(MessageListEntity.class, this), new MessageResponse());
	}

	/**
	 * Reports a server data error to the feedback endpoint, with "system error" prepended to the
	 * text.
	 */
	private void feedback (String message)
	{
		String token = GlobalManager.getToken(this);
		message = "system error" + message;
		String system = "Android System";
		HttpManager.startRequest(this, new FeedbackRequest(BaseEntity.class, token, message, system), new FeedbackResponse());
	}

	/**
	 * Handles each HTTP result delivered through ACTION_HTTP_REQUEST and picks the branch from the
	 * response's class.
	 */
	protected void broadcastHttp (HttpResponse httpResponse)
	{
		if (httpResponse instanceof MessageResponse)
		{
			// The running flag is cleared first, so the follow-up pull posted below starts a real
			// request instead of only setting mMsgReRequest again.
			mMsgRequesting = false;

			if (mMsgReRequest)
			{
				// Removing queued pulls before posting merges any pending pull into this single
				// one, due 100 ms later.
				mHandler.removeMessages(MSG_REQUEST_MESSAGE);
				mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MESSAGE, 100);
			}

			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageListEntity messageListEntity = (MessageListEntity) httpResponse.getBaseEntity();
				// A code of 0 with a non-empty list means more messages may be waiting. For
				// example, a page of 5 messages triggers another pull 100 ms later, and the return
				// skips releaseWakeLock. An empty page falls through to the release.
				if (messageListEntity.getCode() == 0)
				{
					int size = messageListEntity.getMessages().size();
					if (size > 0)
					{
						// 还有消息，继续拉取，保持唤醒锁
						mHandler.removeMessages(MSG_REQUEST_MESSAGE);
						mHandler.sendEmptyMessageDelayed(MSG_REQUEST_MESSAGE, 100);
						return;
					}
				}
			}
			else if (httpResponse.getTaskError() == AsyncTask.TaskError.SERVER_DATA_EXCEPTION)
			{
				String response = httpResponse.getResponseString();
				// Only the first 20 characters of the body are reported. A 50-character body sends
				// the URL, " response: " and its first 20 characters; a 12-character body is sent
				// whole.
				response = httpResponse.getRequestUrl() + " response: " + response.substring(0, response.length() > 20 ? 20 : response.length());
				feedback(response);
			}

			// Reached at every end of a pull except a non-empty page: transport errors, non-zero
			// codes and empty lists all release the wake lock.
			MediaPlayerMachine.releaseWakeLock();
		}
		else if (httpResponse instanceof NeedLoadImageResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// A flag of 1 means a new loading image must be fetched. The timestamp is saved
				// first, then the image is requested with reload set and a 450x800 thumbnail size.
				boolean needLoad = httpResponse.getBaseEntity().getNeedGetLoadingImage() == 1;
				if (needLoad)
				{
					ShareManager.setLoadingImageTimestamp(this, System.currentTimeMillis());
					String url = ShareManager.getHttpHostAddress(this, HttpRequest.URL_TYPE_GETLOADIMAGE);
					ImageTask imageTask = new ImageTask(url);

					imageTask.setThumbnailWidth(450);
					imageTask.setThumbnailHeight(800);
					imageTask.setReload(true);

					ImageManager.requestImage(this, imageTask);
				}
			}
		}
		else if (httpResponse instanceof SendMessageResponse)
		{
			if (httpResponse.getTaskError() != AsyncTask.TaskError.NONE)
			{
				MessageEntity messageEntity = ((SendMessageResponse) httpResponse).getMessageEntity();
				// Retry budget: if tryCount starts at 0, failures at counts 0, 1 and 2 each
				// schedule a resend 20 s later and raise the count, and the failure at count 3 is
				// dropped. That allows at most three resends after the first attempt.
				if (messageEntity.getTryCount() > 2)
				{
					return;
				}
				messageEntity.setTryCount(messageEntity.getTryCount() + 1);
				Message message = new Message();
				message.what = MSG_RESEND_TEXT_MESSAGE;
				message.obj = messageEntity;
				mHandler.sendMessageDelayed(message, 20000L);
			}
		}
		else if (httpResponse instanceof SendMediaMessageResponse)
		{
			// Same three-resend policy as text messages, posted as MSG_RESEND_MEDIA_MESSAGE.
			if (httpResponse.getTaskError() != AsyncTask.TaskError.NONE)
			{
				MessageEntity messageEntity = ((SendMediaMessageResponse) httpResponse).getMessageEntity();
				if (messageEntity.getTryCount() > 2)
				{
					return;
				}
				messageEntity.setTryCount(messageEntity.getTryCount() + 1);
				Message message = new Message();
				message.what = MSG_RESEND_MEDIA_MESSAGE;
				message.obj = messageEntity;
				mHandler.sendMessageDelayed(message, 20000L);
			}
		}
		else if (httpResponse instanceof PushSvrReplyResponse)
		{
			// Same three-resend policy for push-server replies, posted as MSG_RESEND_SP_MESSAGE.
			if (httpResponse.getTaskError() != AsyncTask.TaskError.NONE)
			{
				MessageEntity messageEntity = ((PushSvrReplyResponse) httpResponse).getMessageEntity();
				if (messageEntity.getTryCount() > 2)
				{
					return;
				}
				messageEntity.setTryCount(messageEntity.getTryCount() + 1);
				Message message = new Message();
				message.what = MSG_RESEND_SP_MESSAGE;
				message.obj = messageEntity;
				mHandler.sendMessageDelayed(message, 20000L);
			}
		}
	}

	/**
	 * Each resend reuses the same MessageEntity and passes true as the request's last argument.
	 * The response wraps that entity, so a further failure reaches broadcastHttp with its updated
	 * tryCount.
	 */
	private void resendTextMessage (MessageEntity messageEntity)
	{
		HttpManager.startRequest(this, new SendMessageRequest(MessageResultEntity.class, GlobalManager.getToken(this), messageEntity, true),
				new SendMessageResponse(messageEntity));
	}

	private void resendMediaMessage (MessageEntity messageEntity)
	{
		HttpManager.startRequest(this, new SendMediaMessageRequest(MessageResultEntity.class, GlobalManager.getToken(this), messageEntity, true),
				new SendMediaMessageResponse(messageEntity));
	}

	private void resendSpMessage (MessageEntity messageEntity)
	{
		HttpManager.startRequest(this, new PushSvrReplyRequest(MessageResultEntity.class, GlobalManager.getToken(this), messageEntity, true),
				new PushSvrReplyResponse(messageEntity));
	}

	@Override
	public void onDestroy ()
	{
		// Pending pulls and resends are cancelled so no handler work runs after the service is
		// gone; any resends still queued are dropped.
		mHandler.removeMessages(MSG_REQUEST_MESSAGE);
		mHandler.removeMessages(MSG_RESEND_TEXT_MESSAGE);
		mHandler.removeMessages(MSG_RESEND_MEDIA_MESSAGE);
		mHandler.removeMessages(MSG_RESEND_SP_MESSAGE);
		destoryBroadcast();
		// The null checks cover managers that were never created, such as the GZ manager for guard
		// accounts.
		if (mGZPublishManager != null)
		{
			mGZPublishManager.onDestory();
		}
		if (mHWPublishManager != null)
		{
			mHWPublishManager.onDestory();
		}

		if (mWrongBookPublishManager != null)
		{
			mWrongBookPublishManager.onDestory();
		}

		if (mExpressPublishManager != null)
		{
			mExpressPublishManager.onDestory();
		}

		if (mPatrolInfoPublishManager != null)
		{
			mPatrolInfoPublishManager.onDestory();
		}
		super.onDestroy();
	}

	@Override
	public void onTaskRemoved (Intent rootIntent)
	{
		// 任务被移除后，一秒后重新启动本服务
		Intent localIntent = new Intent(getApplicationContext(), this.getClass());
		// Setting the package keeps the restart intent bound to this app.
		localIntent.setPackage(getPackageName());
		// FLAG_ONE_SHOT lets this PendingIntent start the service only once.
		PendingIntent pi = PendingIntent.getService(getApplicationContext(), 1, localIntent, PendingIntent.FLAG_ONE_SHOT);
		AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME counts from boot and does not wake the device, so the restart fires
		// 1000 ms later or at the next wake-up after that.
		am.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 1000, pi);
		super.onTaskRemoved(rootIntent);
	}

	private void initBroadcast ()
	{
		// The guard builds the BroadcastManager only once. An action has an effect only if
		// notifyBroadcast has a case for it.
		if (mBroadcastManager == null)
		{
			int[] actions = {
					BroadcastManager.ACTION_HTTP_REQUEST,
					BroadcastManager.ACTION_LAST_MESSAGE_CHANGED,
					BroadcastManager.ACTION_TIME_LINK,
					BroadcastManager.ACTION_GZ_PUBLISH_NEW,
					BroadcastManager.ACTION_HW_PUBLISH,
					BroadcastManager.ACTION_WRONG_BOOK_PUBLISH,
					BroadcastManager.ACTION_EXPRESS_PUBLISH,
					BroadcastManager.ACTION_PATROL_INFO_PUBLISH
			};
			mBroadcastManager = new BroadcastManager(this, actions);
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	private void destoryBroadcast ()
	{
		if (mBroadcastManager != null)
		{
			mBroadcastManager.onDestory();
		}
	}

	/**
	 * With show false, the current total is stored and notification 1 is cancelled, so a later
	 * show with an unchanged total posts nothing. With show true, the notification is refreshed
	 * only when the total differs from mNewCount: totals 3 then 3 post once, and 3 then 0 cancels
	 * it.
	 */
	private void updateNotification (boolean show)
	{
		if (!show)
		{
			mNewCount = LastMessageSet.getTotalNewMessageCount(this);
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1);
			return;
		}

		int newCount = LastMessageSet.getTotalNewMessageCount(this);
		if (mNewCount == newCount)
			return;

		mNewCount = newCount;

		showMsgNotification(newCount);
	}

	private void showMsgNotification (int newCount)
	{
		// A total of zero or less cancels the notification instead of posting a count.
		if (newCount > 0)
		{
			showNotification(newCount);
		}
		else
		{
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1);
		}
	}

	private void showNotification (int newMessageCount)
	{
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// A unique data URI per notification makes each intent distinct under Intent.filterEquals,
		// so request code 0 does not reuse an earlier PendingIntent.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		intent.putExtra("extra_notification", true);
		intent.setClass(this, HomeActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder mBuilder = new Notification.Builder(MessageService.this);
		mBuilder.setAutoCancel(true).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.notification_title)).setContentText(getString(R.string.notification_content, "" + newMessageCount)).setDefaults(Notification.DEFAULT_ALL).setLights(Color.RED, 3000, 3000).setContentIntent(contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// From API 26 a notification needs a channel. Creating the existing "hhxxt" channel again
		// is allowed and does not override settings the user has changed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = "hhxxt";
			String channelName = "消息通知";
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			mBuilder.setChannelId(channelId);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
			// VISIBILITY_SECRET keeps the notification off the lock screen.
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

		// Id 1 is shared with the cancel calls above and with MyGTIntentService's notification, so
		// each post replaces the one shown before.
		mNotificationManager.notify(1, mBuilder.build());
	}

	@Override
	public void notifyBroadcast (Message msg)
	{
		switch (msg.what)
		{
			case BroadcastManager.ACTION_HTTP_REQUEST:
				HttpResponse httpResponse = (HttpResponse) msg.obj;
				broadcastHttp(httpResponse);
				break;
			case BroadcastManager.ACTION_LAST_MESSAGE_CHANGED:
				// arg1 == 1 ignores the change; otherwise arg2 == 1 refreshes the notification and
				// any other value clears it.
				if (msg.arg1 == 1)
				{
					return;
				}
				updateNotification(msg.arg2 == 1);
				break;
			case BroadcastManager.ACTION_TIME_LINK:
				// Goes through handleMessage, so the token check there applies before a pull
				// starts.
				mHandler.sendEmptyMessage(MSG_REQUEST_MESSAGE);
				break;
			case BroadcastManager.ACTION_GZ_PUBLISH_NEW:
				// Only the GZ manager can be null here; onCreate always creates the other four.
				if (mGZPublishManager != null)
					mGZPublishManager.start();
				break;
			case BroadcastManager.ACTION_HW_PUBLISH:
				mHWPublishManager.start();
				break;
			case BroadcastManager.ACTION_WRONG_BOOK_PUBLISH:
				mWrongBookPublishManager.start();
				break;
			case BroadcastManager.ACTION_EXPRESS_PUBLISH:
				mExpressPublishManager.start();
				break;
			case BroadcastManager.ACTION_PATROL_INFO_PUBLISH:
				mPatrolInfoPublishManager.start();
				break;
		}
	}
}
