/*
 * Shows one conversation for the recipient or recipients in the SendEntity passed as EXTRA_SENDS,
 * and lets the user send text, voice, image and video messages or start voice and video calls.
 * Stored messages load from MessageSet ten at a time, and an older page loads when the list header
 * row comes into view. Each outgoing message is inserted locally and shown at once. It is then
 * kept in the static mSendMessages map under its batch number until the matching reply in
 * broadcastHttp updates its status and batch number; pending deletions are tracked the same way in
 * mDeleteMessages. Network replies for sends, deletes, the recent-message poll and call setup all
 * arrive in broadcastHttp and are dispatched by response type. Scrolling, history loading and
 * sending a compressed image run as mHandler messages handled in handleMessage.
 */
package com.renrarix.xxt.ui.activity.message;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.asynctask.CompressImageTask;
import com.renrarix.xxt.asynctask.UpdateLastMessageTask;
import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageListEntity;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.chat.ChatEntity;
import com.renrarix.xxt.http.request.DeleteMessageRequest;
import com.renrarix.xxt.http.request.MessageRequest;
import com.renrarix.xxt.http.request.SendMediaMessageRequest;
import com.renrarix.xxt.http.request.SendMessageRequest;
import com.renrarix.xxt.http.request.chat.StartVideoCallRequest;
import com.renrarix.xxt.http.request.chat.StartVoiceCallRequest;
import com.renrarix.xxt.http.response.DeleteMessageResponse;
import com.renrarix.xxt.http.response.MessageResponse;
import com.renrarix.xxt.http.response.SendMediaMessageResponse;
import com.renrarix.xxt.http.response.SendMessageResponse;
import com.renrarix.xxt.http.response.chat.StartVideoCallResponse;
import com.renrarix.xxt.http.response.chat.StartVoiceCallResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.RecordManager;
import com.renrarix.xxt.manager.RecordVideoManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.chat.VideoChatActivity;
import com.renrarix.xxt.ui.activity.chat.VoiceChatActivity;
import com.renrarix.xxt.ui.adapter.PersonalMessageAdapter;
import com.renrarix.xxt.ui.adapter.SendPersonAdapter;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.manager.MediaPlayerMachine;
import com.renrarix.xxt.util.network.downloads.image.ImageManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.AlbumActivity;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.umeng.UmShareManager;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息转发详情界面
 */
public class SendMessageActivity extends BaseActivity implements RecordManager.RecordCallBack,
		RecordVideoManager.VideoRecordCallBack
{
	/**
	 * 日志
	 */
	private final static String TAG = "SendMessageActivity";
	/**
	 * 消息对象参数
	 */
	public final static String EXTRA_SENDS = "extra_sends";

	/**
	 * 拍照请求
	 */
	private final static int REQUEST_CAMERA = 1;
	/**
	 * 图库请求
	 */
	private final static int REQUEST_PHOTOES = 2;

	// 以下handler type
	/**
	 * 加载历史消息
	 */
	private final static int MSG_LOAD_HISTORY = 1;
	/**
	 * 滚动到指定位置
	 */
	private final static int MSG_MOVE_TO_POSITION = 2;
	/**
	 * 显示或隐藏照片UI
	 */
	private final static int MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT = 3;

	/**
	 * 刷新UI
	 */
	private final static int MSG_REFRESH_COMPRESS_IMAGE = 4;

	/**
	 * 分享图片路径参数
	 */
	public static String MESSAGE_SHARE_IMAGE_URL = "message_share_image_url";
	/**
	 * 文件路径参数
	 */
	public final static String EXTRA_PATH = "extra_path";
	/**
	 * 上次统计的未读消息数量
	 */
	private int mInitialUnReadCount;
	// 以下chat type
	/**
	 * 语音聊天
	 */
	private final static int CHAT_TYPE_VOICE = 1;
	/**
	 * 视频聊天
	 */
	private final static int CHAT_TYPE_VIDEO = 2;
	/**
	 * 消息对象
	 */
	private SendEntity mSendEntity;

	/**
	 * 下拉列表头部
	 */
	private View mHeader;
	/**
	 * 录音管理器
	 */
	private RecordManager mRecordManager;
	/**
	 * 视频录制管理类
	 */
	private RecordVideoManager mRecordVideoManager;
	/**
	 * 消息ListView
	 */
	private ListView  mLvMessage;
	/**
	 * 消息适配器
	 */
	private PersonalMessageAdapter mPersonalMessageAdapter;

	/**
	 * 发送对象下拉列表
	 */
	private PopupWindow mPopupWindow;
	/**
	 * 发送对象适配器
	 */
	private SendPersonAdapter mSendPersonAdapter;

	/*
	 * 分享图片路径
	 */
	private String shareImageUrl = "";

	/**
	 * 个人消息集合
	 */
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();

	/**
	 * 正在发送的消息集合
	 */
	private static Map<Long, MessageEntity> mSendMessages = new HashMap<Long, MessageEntity>();

	/**
	 * 正在删除的消息集合
	 */
	private static Map<Long, MessageEntity> mDeleteMessages = new HashMap<Long, MessageEntity>();

	/**
	 * 是否可以聊天
	 */
	private boolean mAllowChat;

	/**
	 * 是否正在选择图片
	 */
	private boolean mSelectPhoto;

	/**
	 * 聊天类型
	 */
	private int mChatType;

	/**
	 * 录音时的文字内容
	 */
	private String mTextString = "";

	/**
	 * 是否是第一次启动
	 */
	private boolean mFirstEnter = true;

	/**
	 * Created in onCreate before initViews, which hands it to the message adapter for sharing.
	 * onActivityResult forwards results to UMShareAPI, and onConfigurationChanged closes any open
	 * share.
	 */
	private UmShareManager uMShareManager;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);

		PermissionManager.choseRecord(this);
		setContentView(R.layout.activity_send_message);

		StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity,true);
		uMShareManager =new UmShareManager(this);
		requestMessage();

		// initDatas must run before reloadAvatar and initViews, because both read mSendEntity and
		// initViews also reads mAllowChat.
		initDatas();
		reloadAvatar();
		initViews();

		// Both managers take this activity as their callback, which arrives in sendRecord and
		// sendVideoRecord.
		mRecordManager = new RecordManager(this);
		mRecordVideoManager = new RecordVideoManager(this);

		// refreshViews needs the header and adapter created by initViews; here it loads the newest
		// page of stored messages.
		refreshViews();

		// Runs last because sending the shared image adds a row through the adapter and list set
		// up above.
		shareImage();
	}

	private void shareImage(){

		/**
		 * 打开详情后进行分享
		 */
		shareImageUrl = getIntent().getStringExtra(MESSAGE_SHARE_IMAGE_URL);

		// A non-empty MESSAGE_SHARE_IMAGE_URL makes the activity send that image straight away;
		// broadcastHttp clears shareImageUrl after the first error-free media reply.
		if(!StringUtil.isEmpty(shareImageUrl)){
			NormalUtil.showToast(this,shareImageUrl+"SendMessageActivity");
			preCompressImage(shareImageUrl);
		}

	}


	@Override
	protected void onPause()
	{

		super.onPause();

		MediaPlayerMachine.pauseMedia();
	}

	@Override
	protected void onResume()
	{

		super.onResume();

		MediaPlayerMachine.resumeMedia();

		// Passing true marks this conversation read and also broadcasts a last-message refresh
		// each time the screen returns.
		clearUnreadCount(true);
	}

	@Override
	protected void onDestroy()
	{

		MediaPlayerMachine.stopMedia();

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{

		// Back closes the topmost open panel first, in the order video recorder, audition layout
		// (also stopping playback), then photo selector; only when none is shown does the activity
		// finish with RESULT_OK.
		View layoutVideo = findViewById(R.id.rl_video);
		if (layoutVideo.isShown())
		{
			mRecordVideoManager.goneRecord();
		}
		else
		{
			View layoutAudition = findViewById(R.id.rl_audition);
			if (layoutAudition.isShown())
			{
				layoutAudition.setVisibility(View.GONE);

				MediaPlayerMachine.stopMedia();
			}
			else
			{
				View layoutSelect = findViewById(R.id.rl_select_photo);
				if (layoutSelect.isShown())
				{
					layoutSelect.setVisibility(View.GONE);
				}
				else
				{
					setResult(RESULT_OK);

					finish();
				}
			}
		}
	}

	/**
	 * 清除未读消息数量
	 */
	private void clearUnreadCount(boolean clearReadState)
	{

		// mPause comes from BaseActivity; while paused, incoming messages stay unread until
		// onResume calls this again.
		if (mPause == false)
		{
			// 更新未读消息为已读
			LastMessageSet.clearUnreadCount(mBaseActivity, mSendEntity.getSNs());
		}

		// broadcastLastMessageChanged passes false, so reacting to the last-message broadcast does
		// not send another ACTION_LAST_MESSAGE_CHANGED from here.
		if (clearReadState)
		{
			// 发送消息列表消息刷新广播
			sendBroadcast(new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED)));
		}
	}

	/**
	 * 请求最近消息
	 */
	private void requestMessage()
	{

		// Sets the MessageService flag before starting the recent-message poll; the reply is
		// handled in the MessageResponse branch of broadcastHttp.
		MessageService.mMsgRequesting = true;

		MessageRequest request = new MessageRequest(MessageListEntity.class, this);
		MessageResponse response = new MessageResponse();
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas()
	{

		Intent intent = getIntent();
		// EXTRA_SENDS must be present, because later methods read mSendEntity without a null
		// check, apart from the title click.
		mSendEntity = (SendEntity) intent.getSerializableExtra(EXTRA_SENDS);

		// 获取可聊天标记，只有01、02类型的单个对象可以聊天
		String type = mSendEntity.getSNs().trim()
				.substring(5, 7);
		// Characters at indices 5 and 6 of the trimmed SN string give the type, so a made-up
		// "ABCDE01XYZ" yields "01". An SN shorter than seven characters throws
		// StringIndexOutOfBoundsException. Chat is allowed only for type 01 or 02, and only when
		// the names contain no comma, meaning a single recipient.
		if (("01".equals(type) || "02".equals(type))
				&& !mSendEntity.getNames().contains(","))
		{
			mAllowChat = true;
		}
	}

	/**
	 * 重新加载头像
	 */
	private void reloadAvatar()
	{

		String sn = mSendEntity.getSNs();
		String url = XxtUtil.getAvatarUrl(mBaseActivity, sn, true);
		ImageTask task = new ImageTask(url);
		task.setReload(true);
		task.setImageType(ImageTask.ImageType.ROUND);
		ImageManager.requestImage(mBaseActivity, task);
	}

	/**
	 * 初始化视图
	 */
	private void initViews()
	{

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText(mSendEntity.getNames());
		tvTitle.setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_select_photo).setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_camera).setOnClickListener(mOnClickListener);

		View btnVideo = findViewById(R.id.btn_video);
		btnVideo.setVisibility(ShareManager.allowSendVideoSms(mBaseActivity, true) ? View.VISIBLE : View.GONE);
		btnVideo.setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_video_shutup).setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_photoes).setOnClickListener(mOnClickListener);

		View voiceChatLayout = findViewById(R.id.btn_voice_chat);
		voiceChatLayout.setVisibility(ShareManager.allowSendAudioChat(mBaseActivity, true) ? View.VISIBLE : View.GONE);
		// A call button shows only when ShareManager allows it and mAllowChat is set, so a group
		// conversation hides both call buttons even when the setting allows calls.
		if (!mAllowChat)
		{
			voiceChatLayout.setVisibility(View.GONE);
		}
		voiceChatLayout.setOnClickListener(mOnClickListener);

		View videoChatLayout = findViewById(R.id.btn_video_chat);
		videoChatLayout.setVisibility(ShareManager.allowSendVideoChat(mBaseActivity, true) ? View.VISIBLE : View.GONE);
		if (!mAllowChat)
		{
			videoChatLayout.setVisibility(View.GONE);
		}
		videoChatLayout.setOnClickListener(mOnClickListener);

		EditText etContent = findViewById(R.id.et_content);
		// The touch listener hides the photo selector and scrolls to the bottom; the watcher swaps
		// the photo and send buttons depending on whether any text is present.
		etContent.setOnTouchListener(mOnTouchListener);
		etContent.addTextChangedListener(mTextWatcher);
		etContent.requestFocus();

		CheckBox cbRecord = findViewById(R.id.cb_voice);
		cbRecord.setOnCheckedChangeListener(mOnCheckedChangeListener);

		mLvMessage = findViewById(R.id.lv_message);
		mHeader = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The header row takes list position 0, so item i of mMessages sits at list position i +
		// 1. Whenever the header is on screen, the scroll listener schedules loading of older
		// history.
		mLvMessage.addHeaderView(mHeader);
		mLvMessage.setOnScrollListener(mOnScrollListener);
		// Touching the message list closes the keyboard and the photo selector; returning false
		// lets the list still scroll normally.
		mLvMessage.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{

				EditText etContent = findViewById(R.id.et_content);
				NormalUtil.hideSoftInput(mBaseActivity, etContent);
				View selectLayout = findViewById(R.id.rl_select_photo);
				selectLayout.setVisibility(View.GONE);

				return false;
			}
		});

		mPersonalMessageAdapter = new PersonalMessageAdapter(mBaseActivity);
		mPersonalMessageAdapter.setUmShareManager(uMShareManager);
		mPersonalMessageAdapter.setMessages(mMessages);
		mPersonalMessageAdapter.setOnMessageOpertionListener(mOnMessageOpertionListener);
		mLvMessage.setAdapter(mPersonalMessageAdapter);

		// 初始弹出列表
		initPopWindow();
	}

	/**
	 * 初始化下拉列表
	 */
	private void initPopWindow()
	{

		// The popup lists each name of a multi-recipient conversation. It spans the screen width,
		// takes its height from the size250 dimension, and closes on an outside touch.
		mPopupWindow = new PopupWindow(mBaseActivity);
		int screenWidth = NormalUtil.getScreenWidth(mBaseActivity);
		int height = getResources().getDimensionPixelSize(R.dimen.size250);
		ListView listView = new ListView(mBaseActivity);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, height);
		listView.setLayoutParams(params);
		listView.setScrollbarFadingEnabled(false);
		listView.setDividerHeight(0);
		mSendPersonAdapter = new SendPersonAdapter(mBaseActivity);
		listView.setAdapter(mSendPersonAdapter);

		mPopupWindow.setContentView(listView);
		// PopupWindow needs a background drawable for outside touches to dismiss it on older
		// platform versions, so an empty ColorDrawable is set.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(screenWidth);
		mPopupWindow.setHeight(height);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * 刷新视图
	 */
	private void refreshViews()
	{

		// With nothing shown, the bound starts at Long.MAX_VALUE. Otherwise it is the batch number
		// of the oldest message on screen, mMessages.get(0), so each call asks MessageSet for up
		// to ten messages relative to that one.
		long batchNumber = Long.MAX_VALUE;
		if (mMessages.size() > 0)
		{
			batchNumber = mMessages.get(0).getBatchNumber();
		}
		List<MessageEntity> messages = MessageSet
				.getMessageEntitys(mBaseActivity, mSendEntity.getSNs(), batchNumber, 10);
		// Loaded rows are new objects, so swapping them into the pending maps keeps each map
		// pointing at the instance the list displays. A later send or delete reply then updates or
		// removes the visible row.
		for (MessageEntity message : messages)
		{
			if (mSendMessages.containsKey(message.getBatchNumber()))
			{
				// 已发送消息或者重发消息，进行覆盖替换
				mSendMessages.put(message.getBatchNumber(), message);
			}
			if (mDeleteMessages.containsKey(message.getBatchNumber()))
			{
				// 正在删除的消息，进行覆盖替换
				mDeleteMessages.put(message.getBatchNumber(), message);
			}
		}
		// A full page of ten means more may exist, so the header stays visible and can trigger
		// another load. Fewer than ten hides it, which stops further history loading.
		if (messages.size() >= 10)
		{
			mHeader.setVisibility(View.VISIBLE);
		}
		else
		{
			mHeader.setVisibility(View.GONE);
		}
		// Older messages go to the front, so mMessages stays in display order with the newest
		// last.
		mMessages.addAll(0, messages);
		mPersonalMessageAdapter.notifyDataSetChanged();

		// The + 1 skips the header. After ten older messages load, the previously oldest one is at
		// index 10, list position 11, so the view stays on it. On a first load of 7 messages the
		// target is position 8, one past the last row.
		mLvMessage.setSelectionFromTop(messages.size() + 1, mHeader.getHeight());
	}

	/**
	 * 广播消息最近消息改变（未读消息，系统消息）
	 */
	@Override
	protected void broadcastLastMessageChanged(boolean newMessage)
	{

		clearUnreadCount(false);

		// A notification is posted only after the first call, and only when the total unread count
		// rose since the previous call. A change from 3 to 5 notifies; 5 to 5 or 5 to 2 does not.
		// The fixed id 1 replaces any earlier notification.
		int unreadCount = LastMessageSet.getTotalNewMessageCount(this);
		if (unreadCount > 0)
		{
			if (!mFirstEnter && mInitialUnReadCount < unreadCount)
			{
				// 发送消息到通知栏
				Notification.Builder builder = new Notification.Builder(this);
				builder.setAutoCancel(true)
						.setWhen(System.currentTimeMillis())
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.notification_title))
						.setContentText(getString(R.string.notification_content, "" + unreadCount))
						.setDefaults(Notification.DEFAULT_ALL)
						.setLights(Color.RED, 3000, 3000);
				NotificationManager manager = (NotificationManager) mBaseActivity.getSystemService(Context.NOTIFICATION_SERVICE);
				// From Android O a notification must name a channel; creating a channel whose id
				// already exists does not add a second one.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					String channelId = "hhxxt";
					builder.setChannelId(channelId);
					String channelName = "消息通知";
					int importance = NotificationManager.IMPORTANCE_DEFAULT;
					NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
					channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
					channel.shouldShowLights();
					channel.enableLights(true);
					channel.canShowBadge();
					channel.setShowBadge(true);
					channel.enableVibration(true);
					channel.getAudioAttributes();
					channel.getGroup();
					manager.createNotificationChannel(channel);
				}
				manager.notify(1, builder.build());
			}

			TextView tvMessageCount = findViewById(R.id.tv_message_count);
			tvMessageCount.setVisibility(View.VISIBLE);

			// Counts above 99, for example 120, show the fixed long-form string instead of the
			// number.
			if (unreadCount > 99)
			{
				tvMessageCount.setText(getString(R.string.send_message_message_count_long));
			}
			else
			{
				tvMessageCount.setText(getString(R.string.send_message_message_count, "" + unreadCount));
			}
		}
		else
		{
			findViewById(R.id.tv_message_count).setVisibility(View.GONE);
		}

		// Stored for the comparison in the next call, which decides whether a new notification is
		// posted.
		mFirstEnter = false;
		mInitialUnReadCount = unreadCount;
	}

	/**
	 * 广播发送到消息转发界面的消息
	 */
	@Override
	protected void broadcastRefreshSendMsg(MessageEntity messageEntity)
	{

		// A message is appended only when its sender or receiver equals this conversation's SN
		// string.
		if (!mSendEntity.getSNs().equals(messageEntity.getSenderSN())
				&& !mSendEntity.getSNs().equals(messageEntity.getRecObject()))
		{
			return;
		}

		mMessages.add(messageEntity);
		mPersonalMessageAdapter.notifyDataSetChanged();

		// The header takes position 0, so mMessages.size() is the list position of the message
		// just added.
		moveToPosition(mMessages.size(), 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// A cancelled or failed result skips both the image handling and the UMShareAPI forwarding
		// below.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case REQUEST_CAMERA:
		{
			// The camera writes to the path ShareManager provides, so the returned intent data is
			// not read here.
			String path = ShareManager.getCameraPhotoPath(mBaseActivity);

			preCompressImage(path);

			break;
		}
		case REQUEST_PHOTOES:
		{

			// The path is cut by one trailing character before sending, so exactly one separator
			// must follow it. An empty extra sends nothing.
			String path = data.getStringExtra(EXTRA_PATH);
			if (!StringUtil.isEmpty(path))
			{
				// 去掉最后的分隔符号
				path = path.substring(0, path.length() - 1);
				preCompressImage(path);
			}
			break;
		}
		}
		//umeng
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{

		// Each send branch ignores replies whose receiver is not this conversation. Only an
		// error-free reply updates the pending placeholder.
		if (response instanceof SendMessageResponse)
		{
			SendMessageResponse resp = (SendMessageResponse) response;
			MessageEntity messageEntity = resp.getMessageEntity();
			if (!messageEntity.getRecObject().equals(mSendEntity.getSNs()))
			{
				return;
			}

			if(response.getTaskError() == AsyncTask.TaskError.NONE){

				// The key is the local batch number the placeholder was stored under. Removing it
				// before the server batch number is copied in means the map never holds the row
				// under the new number. After an error the placeholder stays in mSendMessages.
				MessageEntity message = mSendMessages.remove(resp
						.getBatchNumber());
				if (message != null)
				{
					// 更新发送中消息的批次号和状态
					message.setBatchNumber(messageEntity.getBatchNumber());
					message.setMsgStatus(messageEntity.getMsgStatus());
				}

				// 消息发送成功
				mPersonalMessageAdapter.notifyDataSetChanged();
				moveToPosition(mMessages.size(), 100);
			}

		}
		else if (response instanceof SendMediaMessageResponse)
		{
			SendMediaMessageResponse resp = (SendMediaMessageResponse) response;
			MessageEntity messageEntity = resp.getMessageEntity();
			if (!messageEntity.getRecObject().equals(mSendEntity.getSNs()))
			{
				return;
			}

			if(response.getTaskError() == AsyncTask.TaskError.NONE){

				// Works like the text branch, but also copies the content the server returns onto
				// the placeholder.
				MessageEntity message = mSendMessages.remove(resp
						.getBatchNumber());
				if (message != null)
				{
					// 更新发送中消息的批次号、内容和状态
					message.setBatchNumber(messageEntity.getBatchNumber());
					message.setSmsContent(messageEntity.getSmsContent());
					message.setMsgStatus(messageEntity.getMsgStatus());
				}

				mPersonalMessageAdapter.notifyDataSetChanged();
				moveToPosition(mMessages.size(), 100);
			}

			// A failed try that is sent again comes back with a task error; the last reply has none.
			if (!StringUtil.isEmpty(shareImageUrl) && response.getTaskError() == AsyncTask.TaskError.NONE){
				// The success toast needs a successful status, but shareImageUrl is cleared on any
				// error-free reply, so the toast can appear at most once per share.
				if (messageEntity.getMsgStatus() == MessageEntity.MSG_STATUS_SEND_SUCCESS)
				{
					NormalUtil.showToast(mBaseActivity, R.string.umeng_share_success);
				}
				shareImageUrl = "";
			}


		}
		else if (response instanceof MessageResponse)
		{

			if(response.getTaskError() == AsyncTask.TaskError.NONE){

				MessageListEntity listEntity = (MessageListEntity) response.getBaseEntity();


				// Only a zero result code is processed; other codes leave the list unchanged.
				if (listEntity.getCode() == 0){


					// 收到的消息列表
					List<MessageEntity> messages = listEntity.getMessages();

					// 新收到的消息集合
					List<MessageEntity> receiveMessages = new ArrayList<MessageEntity>();

					// 发送广播 消息-最近消息刷新广播
					if (!mPause && messages.size() > 0)
					{
						clearUnreadCount(true);
					}

					boolean refresh = false;
					boolean move = false;
					// 对最近的消息进行遍历
					for (MessageEntity messageEntity : messages)
					{
						// Voice and video call records, and messages for other conversations, are
						// skipped.
						if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_VOICE_CHAT
								|| messageEntity.getMsgType() == MessageEntity.MSG_TYPE_VIDEO_CHAT
								|| !messageEntity.getRecObject().equals(mSendEntity.getSNs()))
						{
							continue;
						}
						// Incoming messages are appended and scrolled to. An outgoing message
						// whose client batch number matches a pending placeholder confirms that
						// row in place, with success status and the server batch number, and no
						// scroll. An outgoing message with no placeholder is appended like a
						// received one.
						if (!messageEntity.isSend())
						{

							receiveMessages.add(messageEntity);
							refresh = true;
							move = true;

						}
						else
						{
							MessageEntity message = mSendMessages.remove(messageEntity
									.getClientBatchNumber());
							if (message != null)
							{
								message.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
								message.setBatchNumber(messageEntity.getBatchNumber());
								refresh = true;
							}
							else
							{
								receiveMessages.add(messageEntity);
								refresh = true;
								move = true;
							}
						}
					}
					mMessages.addAll(receiveMessages);
					// refresh hands the list to the adapter again; move scrolls to the bottom only
					// when rows were appended.
					if (refresh)
					{
						mPersonalMessageAdapter.setMessages(mMessages);
					}
					if (move)
					{
						moveToPosition(mMessages.size(), 100);
					}
				}
			}

		}
		else if (response instanceof DeleteMessageResponse)
		{

			if(response.getTaskError() == AsyncTask.TaskError.NONE){

				BaseEntity baseEntity = response.getBaseEntity();

				if (baseEntity.getCode() == 0){
					DeleteMessageResponse resp = (DeleteMessageResponse) response;
					// A reply for another conversation changes nothing, but the loading view is
					// still dismissed below.
					if (resp.getRecObject().equals(mSendEntity.getSNs()))
					{
						if (resp.isDeleteAll())
						{
							mHeader.setVisibility(View.GONE);
							mMessages.clear();
							mPersonalMessageAdapter.notifyDataSetChanged();
						}
						else
						{
							// 进行单条删除
							MessageEntity message = mDeleteMessages.remove(resp
									.getMessageEntity().getBatchNumber());
							mPersonalMessageAdapter.removeMessage(message);
						}
					}
				}else {

					NormalUtil.showToast(mBaseActivity,baseEntity.getErrReason());
				}
			}else {
				NormalUtil.showToast(mBaseActivity,  response.getTaskErrorMessage());
			}

			// Pairs with showLoadingView in requestDeleteMessage and runs for success, server
			// error and network error alike.
			dismissLoadingView();

		}
		else if (response instanceof StartVoiceCallResponse)
		{

			// On success, VoiceChatActivity receives the server token and batch number plus
			// mSendEntity. On a network error a dialog is shown whose retry button calls startChat
			// again with the same mChatType.
			if(response.getTaskError() == AsyncTask.TaskError.NONE){

				ChatEntity baseEntity =  (ChatEntity)response.getBaseEntity();

				if (baseEntity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity,
							VoiceChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(VoiceChatActivity.PERSON_TYPE, VoiceChatActivity.PERSON_TYPE_SEND);
					intent.putExtra("extra_token",
							baseEntity.getToken());
					intent.putExtra("extra_batchnumber",
							baseEntity.getBatchNumber());
					intent.putExtra("extra_send", mSendEntity);
					startActivity(intent);
				}else {
					NormalUtil.showToast(mBaseActivity,baseEntity.getErrReason());
				}
			}else {
				showNetworkErrDialog();
			}

			dismissLoadingView();

		}
		else if (response instanceof StartVideoCallResponse)
		{

			// Same flow as the voice branch, but it launches VideoChatActivity.
			if(response.getTaskError() == AsyncTask.TaskError.NONE){

				ChatEntity chatEntity =  (ChatEntity)response.getBaseEntity();

				if (chatEntity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity,
							VideoChatActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra(VideoChatActivity.PERSON_TYPE, VideoChatActivity.PERSON_TYPE_SEND);
					intent.putExtra("extra_token",
							chatEntity.getToken());
					intent.putExtra("extra_batchnumber",
							chatEntity.getBatchNumber());
					intent.putExtra("extra_send", mSendEntity);
					startActivity(intent);
				}else {
					NormalUtil.showToast(mBaseActivity,chatEntity.getErrReason());
				}
			}else {
				showNetworkErrDialog();
			}

			dismissLoadingView();
		}
	}

	@Override
	protected void broadcastAudioPlayComplete()
	{

		// Both the message adapter and the record manager are told that playback has finished.
		mPersonalMessageAdapter.mediaPlayComplete();
		mRecordManager.mediaPlayComplete();
	}

	@Override
	public void handleMessage(Message msg)
	{

		switch (msg.what)
		{
		case MSG_LOAD_HISTORY:
		{
			refreshViews();
			break;
		}
		case MSG_MOVE_TO_POSITION:
		{
			// smoothScrollBy(0, 0) stops any scroll in progress, so the setSelection that follows
			// is not overridden by it.
			mLvMessage.smoothScrollBy(0, 0);
			mLvMessage.setSelection(msg.arg1);
			break;
		}
		case MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT:
		{
			showOrHiddingPhotoLayout();
			break;
		}
		case MSG_REFRESH_COMPRESS_IMAGE:
		{

			// Runs once CompressImageTask finishes. msg.obj is the object given to the task, but
			// refreshViews may have replaced the map entry with a reloaded copy, so path and
			// length are copied onto the map's entry before sending. sendMediaMessage puts it back
			// under the same batch number.
			MessageEntity message = (MessageEntity) msg.obj;

			MessageSet.updateMessage(mBaseActivity, message, 0);

			MessageEntity entity = mSendMessages.remove(message
					.getBatchNumber());
			entity.setFilePath(message.getFilePath());
			entity.setMsLength(message.getMsLength());
			sendMediaMessage(entity, false);
			break;
		}
		}
	}

	/**
	 * 显示聊天提醒框
	 */
	private void showPromptDialog()
	{

		// Shown before a call on a network other than Wi-Fi; confirming starts the call.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				startChat();
			}
		};
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.msg_alert_title);
		dialogBuilder.setMessage(R.string.chat_network_prompt);
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.setPositiveButton(R.string.confirm, onClickListener);
		dialogBuilder.create().show();
	}

	/**
	 * 网络异常提醒框
	 */
	private void showNetworkErrDialog()
	{

		// Shown when call setup fails at the network level; the positive button retries with the
		// same chat type.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				startChat();
			}
		};
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.error);
		dialogBuilder.setMessage(R.string.chat_network_err);
		dialogBuilder.setNegativeButton(R.string.cancel, null);
		dialogBuilder.setPositiveButton(R.string.chat_commit, onClickListener);
		dialogBuilder.create().show();
	}

	/**
	 * 录音监听事件
	 */
	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{

			// 更新录音UI
			View layoutRecord = findViewById(R.id.rb_record);
			// Checking the voice box shows the record layout and hides the photo selector.
			layoutRecord.setVisibility(isChecked ? View.VISIBLE : View.GONE);

			// 隐藏拍照UI
			View layoutPhoto = findViewById(R.id.rl_select_photo);
			layoutPhoto.setVisibility(View.GONE);

			EditText etContent = findViewById(R.id.et_content);
			// selectPhoto sets mSelectPhoto before unchecking the box, so that uncheck takes the
			// else branch and the keyboard stays hidden. The listener runs only on a real change,
			// so if the box was already unchecked the flag stays true until the next check, where
			// the else branch resets it.
			if (isChecked == false && !mSelectPhoto)
			{
				// 恢复之前输入的文字
				etContent.append(mTextString);
				etContent.requestFocus();
				NormalUtil.showSoftInput(mBaseActivity, etContent);
				moveToPosition(mMessages.size(), 100);
			}
			else
			{
				// 记录输入框中已有的文字
				mTextString = etContent.getText().toString().trim();

				// 录音时或选择图片时 清空输入框并隐藏键盘
				etContent.setText("");
				NormalUtil.hideSoftInput(mBaseActivity, etContent);

				mSelectPhoto = false;
			}
		}
	};

	/**
	 * 消息操作监听事件
	 */
	private PersonalMessageAdapter.OnMessageOpertionListener mOnMessageOpertionListener = new PersonalMessageAdapter.OnMessageOpertionListener()
	{

		@Override
		public void onMessageOpertion(int operation, MessageEntity messageEntity)
		{

			switch (operation)
			{
			// Operation codes come from the adapter: 1 deletes one message, 2 deletes all messages
			// of this conversation, 3 resends, and 4 shares.
			case 1:
			{
				// 删除消息
				requestDeleteMessage(false, messageEntity,
						messageEntity.getBatchNumber(),
						messageEntity.getRecObject());
				break;
			}
			case 2:
			{
				// 删除全部消息
				requestDeleteMessage(true, null, 0, mSendEntity.getSNs());
				break;
			}
			case 3:
			{
				// 重发消息 重发消息时 数据库中存在这条消息数据 内存中存在这条消息数据
				messageEntity.setMsgStatus(MessageEntity.MSG_STATUS_SENDING);

				MessageSet.insertMessage(mBaseActivity, messageEntity);
				updateLastMessages(messageEntity);
				mPersonalMessageAdapter.notifyDataSetChanged();

				if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_TEXT)
				{
					// 文本重发
					sendTextMessage(messageEntity, true);
				}
				else
				{
					// 媒体重发
					sendMediaMessage(messageEntity, true);
				}
				break;
			}

			//调用分享
			case 4:
			{
				// Only text and image messages can be shared, and text sets the message content
				// first. After this case, control continues into default, which only breaks.
				if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_TEXT) {
					// 文本分享
					uMShareManager.setMessage(messageEntity.getSmsContent());
					uMShareManager.shareInitialize(SendMessageActivity.this, UmShareManager.SHARE_TEXT, null);

				}
				else if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_IMAGE){

					// 图片分享
					uMShareManager.shareInitialize(SendMessageActivity.this, UmShareManager.SHARE_HTTPIMAGE, null);
				}
			}

			default:
			{
				break;
			}
			}
		}
	};

	/**
	 * 底部点击监听事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{

			switch (v.getId())
			{
			case R.id.btn_back:
			{
				// The title-bar back button closes only the video recorder; onBackPressed also
				// closes the audition and photo layouts.
				if (findViewById(R.id.rl_video).isShown())
				{
					mRecordVideoManager.goneRecord();
				}
				else
				{
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
			case R.id.btn_send:
			{
				sendTextMessage();
				break;
			}
			case R.id.ib_select_photo:
			{
				// Set before selectPhoto unchecks the voice box, so the checkbox listener handles
				// that uncheck as photo selection.
				mSelectPhoto = true;
				selectPhoto();

				break;
			}
			case R.id.btn_camera:
			{
				// The camera and video recorder open only when PermissionManager reports camera
				// access; otherwise the click does nothing here.
				if (PermissionManager.choseCameraCapture(mBaseActivity)) {
					ComponentInteractive.launchCamera(mBaseActivity, REQUEST_CAMERA);
				}
				break;
			}
			case R.id.btn_photoes:
			{
				Intent intent = new Intent(mBaseActivity, AlbumActivity.class);
				// AlbumActivity is asked for a single image; the result comes back as
				// REQUEST_PHOTOES.
				intent.putExtra("extra_count", 1);
				startActivityForResult(intent, REQUEST_PHOTOES);

				break;
			}
			case R.id.btn_video:
			{
				if(PermissionManager.choseCameraCapture(mBaseActivity)){

					mRecordVideoManager.visibleRecord();
				}
				break;
			}
			case R.id.btn_video_shutup: {
				mRecordVideoManager.goneRecord();
				break;
			}
			case R.id.btn_voice_chat:
			{
				// A rapid second tap, detected per button id, is dropped. On Wi-Fi the call starts
				// at once; on other networks showPromptDialog asks first.
				if (NormalUtil.isDoubleClick(R.id.btn_voice_chat,
						System.currentTimeMillis()))
				{
					return;
				}

				mChatType = CHAT_TYPE_VOICE;

				if (SystemInfoUtil.isWifiNetWork(mBaseActivity))
				{
					startChat();
				}
				else
				{
					showPromptDialog();
				}
				break;
			}
			case R.id.btn_video_chat:
			{
				if (NormalUtil.isDoubleClick(R.id.btn_video_chat,
						System.currentTimeMillis()))
				{
					return;
				}

				mChatType = CHAT_TYPE_VIDEO;

				if (SystemInfoUtil.isWifiNetWork(mBaseActivity))
				{
					startChat();
				}
				else
				{
					showPromptDialog();
				}
				break;
			}
			case R.id.tv_title:
			{
				if (mSendEntity == null)
				{
					return;
				}
				String names = mSendEntity.getNames();
				// Names are comma-separated, so a single recipient gives one element and no popup.
				String[] persons = names.split("\\,");
				if (persons.length < 2)
				{
					return;
				}

				View layoutTitle = findViewById(R.id.rl_title);
				mPopupWindow.showAsDropDown(layoutTitle, 0, 0);
				mSendPersonAdapter.setPersonNames(persons);

				break;
			}
			}
		}
	};
	/**
	 * 文本输入框触摸监听
	 */
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{

			switch (event.getAction())
			{
			// Finger up or cancel closes the photo selector and scrolls to the latest message.
			// Returning false keeps the field's own touch handling, such as cursor placement and
			// the keyboard.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				// 拍照UI如果显示，则隐藏拍照UI
				View selectLayout = findViewById(R.id.rl_select_photo);
				selectLayout.setVisibility(View.GONE);

				// 滚动到ListView底部
				moveToPosition(mMessages.size(), 100);

				break;
			}
			}
			return false;
		}
	};

	/**
	 * 文本输入content发生改变事件
	 */
	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after)
		{

		}

		@Override
		public void afterTextChanged(Editable s)
		{

			// At 180 or more characters a warning toast appears on every change, but the text is
			// not shortened.
			if (s.toString().length() >= 180)
			{
				NormalUtil.showToast(mBaseActivity, R.string.send_message_text_size_err);
			}

			// Whitespace-only text counts as empty, so the photo button shows and the send button
			// hides.
			boolean emptyText = StringUtil.isEmpty(s.toString().trim());
			View selectPhoto = findViewById(R.id.ib_select_photo);
			selectPhoto.setVisibility(emptyText ? View.VISIBLE : View.GONE);

			View send = findViewById(R.id.btn_send);
			send.setVisibility(emptyText ? View.GONE : View.VISIBLE);
		}
	};

	/**
	 * 滚动事件监听
	 */
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		// onScroll fires repeatedly while the header is visible. Each call cancels the pending
		// MSG_LOAD_HISTORY and reschedules it 500 ms later, so history loads once the list has
		// rested at the top for half a second.
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
							 int visibleItemCount, int totalItemCount)
		{

			// 当listview完全滚动到顶部时 在加载历史记录
			if (mHeader.isShown())
			{
				// 停留500毫秒加载
				mHandler.removeMessages(MSG_LOAD_HISTORY);
				mHandler.sendEmptyMessageDelayed(MSG_LOAD_HISTORY, 500);
			}
		}
	};

	/**
	 * 滚动到指定位置
	 */
	private void moveToPosition(int position, long delayMillis)
	{

		// position is a list position that counts the header, so passing mMessages.size() targets
		// the last message; the handler scrolls after delayMillis.
		Message message = new Message();
		message.what = MSG_MOVE_TO_POSITION;
		message.arg1 = position;
		mHandler.sendMessageDelayed(message, delayMillis);
	}

	/**
	 * 发送消息
	 */
	private void sendTextMessage()
	{

		// The field is cleared before the empty check; whitespace-only input is dropped with a
		// prompt.
		EditText etContent = findViewById(R.id.et_content);
		String content = etContent.getText().toString().trim();
		etContent.setText("");
		if (StringUtil.isEmpty(content))
		{
			NormalUtil.showToast(mBaseActivity, R.string.send_message_empty_prompt);
			return;
		}
		MessageEntity messageEntity = initSendMessage();
		messageEntity.setSmsContent(content);
		addSendMessage(messageEntity);

		sendTextMessage(messageEntity, false);

	}

	/**
	 * 发送文本消息
	 */
	private void sendTextMessage(MessageEntity messageEntity, boolean reSend)
	{

		// The message is registered under its batch number before the request, so broadcastHttp
		// can find the placeholder. The try count on the entity is reset for both first sends and
		// resends.
		mSendMessages.put(messageEntity.getBatchNumber(), messageEntity);

		SendMessageRequest request = new SendMessageRequest(
				MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), messageEntity, reSend);
		messageEntity.setTryCount(0);
		SendMessageResponse response = new SendMessageResponse(messageEntity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 初始化消息对象基本信息
	 * 
	 * @return
	 */
	private MessageEntity initSendMessage()
	{

		// The batch number is the current time in milliseconds and serves as the local key in
		// mSendMessages and mDeleteMessages. Both account and sender are the logged-in user's SN.
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		messageEntity.setBatchNumber(System.currentTimeMillis());
		messageEntity.setSenderSN(GlobalManager.getSN(mBaseActivity));
		messageEntity.setRecObject(mSendEntity.getSNs());
		messageEntity.setRecObjectName(mSendEntity.getNames());

		return messageEntity;
	}

	/**
	 * 添加一条发送消息记录
	 * 
	 * @param messageEntity
	 */
	private void addSendMessage(MessageEntity messageEntity)
	{

		// The row is stored in the database, the last-message record is updated by a separate
		// task, and the row is appended to the list and scrolled to.
		MessageSet.insertMessage(mBaseActivity, messageEntity);
		updateLastMessages(messageEntity);
		mMessages.add(messageEntity);
		mPersonalMessageAdapter.notifyDataSetChanged();

		moveToPosition(mMessages.size(), 100);
	}

	/**
	 * 更新最近消息 本地
	 */
	private void updateLastMessages(MessageEntity messageEntity)
	{

		UpdateLastMessageTask task = new UpdateLastMessageTask(mBaseActivity, messageEntity);
		task.start();
	}

	/**
	 * 请求删除指定消息
	 * 
	 * @param deleteAll
	 *            是否删除全部
	 * @param messageEntity
	 *            消息对象
	 * @param msessageNumber
	 *            消息号
	 */
	private void requestDeleteMessage(boolean deleteAll,
			MessageEntity messageEntity, long msessageNumber, String currentSN)
	{

		// The loading view stays until broadcastHttp handles the DeleteMessageResponse. For
		// delete-all, messageEntity is null and the number is 0, so nothing is put in
		// mDeleteMessages.
		showLoadingView();

		DeleteMessageRequest request = new DeleteMessageRequest(
				BaseEntity.class, GlobalManager.getToken(mBaseActivity), msessageNumber, currentSN);

		DeleteMessageResponse response = new DeleteMessageResponse(deleteAll,
				currentSN);
		response.setMessageEntity(messageEntity);
		if (messageEntity != null)
		{
			mDeleteMessages.put(messageEntity.getBatchNumber(), messageEntity);
		}
		HttpManager.startRequest(mBaseActivity, request, response);

	}

	/**
	 * 选择照片
	 */
	private void selectPhoto()
	{

		((CheckBox) findViewById(R.id.cb_voice)).setChecked(false);
		// Unchecking the voice box runs its listener synchronously. The selector toggle is posted
		// to mHandler, so it runs after this click has been handled.
		EditText etContent = findViewById(R.id.et_content);
		NormalUtil.hideSoftInput(mBaseActivity, etContent);
		mHandler.sendEmptyMessage(MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT);
		// 滚动到ListView底部
		moveToPosition(mMessages.size(), 0);
	}

	/**
	 * 显示或隐藏照片选择UI
	 */
	private void showOrHiddingPhotoLayout()
	{

		// This is a toggle, so tapping the photo button while the selector is open closes it.
		View selectLayout = findViewById(R.id.rl_select_photo);
		selectLayout
				.setVisibility(selectLayout.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
	}

	/**
	 * 预处理发送图片消息
	 */
	private void preCompressImage(String path)
	{

		if (StringUtil.isEmpty(path))
		{
			return;
		}

		View selectLayout = findViewById(R.id.rl_select_photo);
		selectLayout.setVisibility(View.GONE);

		// The placeholder is shown at once with the original path and registered in mSendMessages.
		// The message rides along as the task's object and returns in the compression callback.
		MessageEntity message = initSendMessage();
		message.setMsgType(MessageEntity.MSG_TYPE_IMAGE);
		message.setFilePath(path);

		addSendMessage(message);


		mSendMessages.put(message.getBatchNumber(), message);

		CompressImageTask task = new CompressImageTask(this,
				new String[] { path });
		task.setObject(message);
		task.setOnCompressCompleteListener(mOnCompressCompleteListener);
		task.start();
	}

	/**
	 * 图片压缩监听事件
	 */
	private CompressImageTask.OnCompressCompleteListener mOnCompressCompleteListener = new CompressImageTask.OnCompressCompleteListener()
	{

		@Override
		public void onCompressComplete(Object object, String path,
				boolean compressed)
		{

			// 更新待发消息UI 提交图片消息
			File file = new File(path);
			MessageEntity messageEntity = (MessageEntity) object;
			messageEntity.setMsLength(file.length());
			messageEntity.setFilePath(path);

			Message message = new Message();
			message.what = MSG_REFRESH_COMPRESS_IMAGE;
			message.obj = messageEntity;
			mHandler.sendMessage(message);
		}
	};

	/**
	 * 录音结束时监听
	 */
	@Override
	public void sendRecord(String filePath, int during)
	{

		// Recorder callback: the type is mp3, the size is the file length (0 if the file is
		// missing, per File.length), and the duration is as reported.
		MessageEntity messageEntity = initSendMessage();
		messageEntity.setMsgType(MessageEntity.MSG_TYPE_AUDIO);
		messageEntity.setFilePath(filePath);
		messageEntity.setFileType("mp3");
		messageEntity.setMsLength(new File(filePath).length());
		messageEntity.setDuring(during);

		addSendMessage(messageEntity);

		sendMediaMessage(messageEntity, false);
	}

	/**
	 * 发送媒体类消息
	 */
	private void sendMediaMessage(MessageEntity messageEntity, boolean reSend)
	{

		// Same pending registration as text sends; both reply types are matched in broadcastHttp
		// by this batch number.
		mSendMessages.put(messageEntity.getBatchNumber(), messageEntity);

		messageEntity.setTryCount(0);
		SendMediaMessageRequest request = new SendMediaMessageRequest(
				MessageResultEntity.class, GlobalManager.getToken(mBaseActivity),
				messageEntity, reSend);
		SendMediaMessageResponse response = new SendMediaMessageResponse(
				messageEntity);

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 点击拨打语音，视频电话按钮后，统一走此监听
	 */
	private void startChat()
	{

		// Uses the mChatType set by the last call-button tap. If no call button was tapped,
		// mChatType is 0 and nothing happens. Each request carries the current time as a string
		// and the user's real name.
		if (mChatType == CHAT_TYPE_VOICE)
		{
			showLoadingView();

			StartVoiceCallRequest request = new StartVoiceCallRequest(
					ChatEntity.class, GlobalManager.getToken(mBaseActivity), mSendEntity.getSNs(),
					System.currentTimeMillis() + "", GlobalManager.getRealName(mBaseActivity));
			StartVoiceCallResponse response = new StartVoiceCallResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
		else if (mChatType == CHAT_TYPE_VIDEO)
		{
			showLoadingView();

			StartVideoCallRequest request = new StartVideoCallRequest(
					ChatEntity.class, GlobalManager.getToken(mBaseActivity), mSendEntity.getSNs(),
					System.currentTimeMillis() + "", GlobalManager.getRealName(mBaseActivity));
			StartVideoCallResponse response = new StartVideoCallResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/**
	 * 视频录制完成时触发
	 */
	@Override
	public void sendVideoRecord(String filePath)
	{

		// Video callback: the type is mp4 and the size is the file length; no duration is set,
		// unlike voice messages.
		MessageEntity messageEntity = initSendMessage();
		messageEntity.setMsgType(MessageEntity.MSG_TYPE_VIDEO);
		messageEntity.setFilePath(filePath);
		messageEntity.setFileType("mp4");
		messageEntity.setMsLength(new File(filePath).length());

		addSendMessage(messageEntity);

		sendMediaMessage(messageEntity, false);
	}
	/**
	 * 处理屏幕配置变化，关闭分享
	 */

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Any open share is closed when the configuration changes.
		uMShareManager.shareClose();


	}
}
