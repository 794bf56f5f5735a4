/*
 * Runs the chat screen between the user and one service account (the SpEntity passed in the
 * intent). It shows stored history ten messages at a time, sends text, recorded audio and
 * compressed images through PushSvrReplyRequest, and draws the account's column menu in the bottom
 * bar. Every network answer comes back through broadcastHttp, which filters by service id or
 * conversation before touching the list. The static maps mSendMessages and mDeleteMessages, keyed
 * by batch number, link each pending request to the exact entity shown in the list. UI steps that
 * must run later (scrolling, history paging, photo panel toggling, sending after compression) go
 * through mHandler and handleMessage. onCreate must call initDatas before initViews, and initViews
 * before refreshViews.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.renrarix.xxt.data.entity.sp.SpColumnEntity;
import com.renrarix.xxt.data.entity.sp.SpColumnListEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgListEntity;
import com.renrarix.xxt.http.request.DeleteMessageRequest;
import com.renrarix.xxt.http.request.MessageRequest;
import com.renrarix.xxt.http.request.sp.GetColumnMsgRequest;
import com.renrarix.xxt.http.request.sp.GetPushSvrColumnRequest;
import com.renrarix.xxt.http.request.sp.PushSvrReplyRequest;
import com.renrarix.xxt.http.response.DeleteMessageResponse;
import com.renrarix.xxt.http.response.MessageResponse;
import com.renrarix.xxt.http.response.sp.GetColumnMsgResponse;
import com.renrarix.xxt.http.response.sp.GetPushSvrColumnResponse;
import com.renrarix.xxt.http.response.sp.NoFollowResponse;
import com.renrarix.xxt.http.response.sp.PushSvrReplyResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.RecordManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.MessageService;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.adapter.PersonalMessageAdapter;
import com.renrarix.xxt.ui.adapter.SpColumnAdapter;
import com.renrarix.xxt.util.android.ComponentInteractive;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SPInfoActivity extends BaseActivity implements RecordManager.RecordCallBack
{
	/**
	 * Intent extra holding the serialized SpEntity; initViews, requestMenu and refreshViews all
	 * read it, and it is forwarded to SPDetailsActivity.
	 */
	public static final String EXTRA_SP = "extra_sp";
	/**
	 * Optional column id. A value above 0 makes onCreate fetch that column's latest message at
	 * once; 0 means no column.
	 */
	public static final String EXTRA_COLUMN_ID = "extra_column_id";
	/**
	 * Key for the album result path; onActivityResult drops that string's last character before
	 * using it.
	 */
	public static final String EXTRA_PATH = "extra_path";

	/**
	 * Request codes matched in onActivityResult.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PHOTOES = 2;

	/**
	 * Handler "what" codes dispatched by handleMessage.
	 */
	private static final int MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT = 1;
	private static final int MSG_REFRESH_COLUMN = 2;
	private static final int MSG_REFRESH_COMPRESS_IMAGE = 3;
	private static final int MSG_MOVE_TO_POSITION = 4;
	private static final int MSG_LOAD_HISTORY = 5;

	/**
	 * Outgoing messages still waiting for a server answer, keyed by batch number. The map is
	 * static, so entries outlive one instance of this screen. sendMessage and preCompressImage add
	 * entries. The reply, message-pull and compression paths remove an entry and update that
	 * entity in place, so the bubble already in the list changes state.
	 */
	private static Map<Long, MessageEntity> mSendMessages = new HashMap<Long, MessageEntity>();
	/**
	 * Messages with a delete request in flight, keyed by batch number. The DeleteMessageResponse
	 * branch uses it to find the list entity to remove.
	 */
	private static Map<Long, MessageEntity> mDeleteMessages = new HashMap<Long, MessageEntity>();

	private SpEntity mSpEntity;

	/**
	 * Column currently selected. sendMessage copies it into every outgoing message;
	 * clickColumnItem changes it.
	 */
	private long mColumnId;

	private RecordManager mRecordManager;

	/**
	 * Backing list, the same instance passed to the adapter. Older history is inserted at index 0
	 * and new messages are appended.
	 */
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();

	private PersonalMessageAdapter mPersonalMessageAdapter;

	private ListView mLvMessage;

	private PopupWindow mPopupWindow;

	private UmShareManager uMShareManager;

	protected NormalHandler<HandlerCallback> mHandler;

	/**
	 * List header that stays visible only while another page of history may exist. Scrolling it
	 * into view triggers loading the next older page.
	 */
	private View mHeader;

	/**
	 * Draft text saved when audio mode or the photo picker clears the text box. It is appended
	 * back when audio mode is switched off.
	 */
	private String mTextString = "";

	/**
	 * Set by the photo button. If selectPhoto's unchecking of cb_audio fires a change, the draft
	 * is saved instead of reopening the keyboard. If cb_audio was already unchecked, no event
	 * fires and the flag stays set until the next audio toggle.
	 */
	private boolean mSelectPhoto;

	/**
	 * Total unread count seen on the previous broadcastLastMessageChanged call. Any rise above it
	 * raises a system notification.
	 */
	private int mInitialUnReadCount;

	/**
	 * Suppresses the notification on the first unread-count update after the screen opens.
	 */
	private boolean mFirstEnter = true;

	private PersonalMessageAdapter.OnMessageOpertionListener mOnMessageOpertionListener = new PersonalMessageAdapter.OnMessageOpertionListener()
	{
		@Override
		public void onMessageOpertion(int pattern, MessageEntity messageEntity)
		{
			// Pattern codes: 1 deletes one message, 2 clears the conversation, 3 resends, 4
			// shares.
			switch (pattern)
			{
				// delete one message
				case 1:
					// A positive ID means the server holds the message, so deletion goes through a
					// request and the list is updated when the answer arrives. Otherwise the
					// message exists only locally and is removed from the database and the list
					// immediately.
					if (messageEntity.getID() > 0)
					{
						requestDeleteMessage(false, messageEntity, messageEntity.getBatchNumber(), messageEntity.getRecObject());
					}
					else
					{
						MessageSet.deleteMessage(mBaseActivity, messageEntity);

						// When this conversation has a summary row, recompute it from the newest
						// message still stored, or blank it if none is left. Then broadcast so
						// screens showing summaries refresh.
						if (LastMessageSet.isMessageExist(mBaseActivity, messageEntity.getRecObject()))
						{
							// Same paging call refreshViews uses, with a bound above every batch
							// number and a count of one.
							List<MessageEntity> messageEntities = MessageSet.getMessageEntitys(mBaseActivity,
									messageEntity.getRecObject(), Long.MAX_VALUE, 1);
							if (messageEntities.size() <= 0)
							{
								LastMessageSet.setMessageContentEmpty(mBaseActivity, messageEntity.getRecObject());
							}
							else
							{
								MessageEntity newMessageEntity = messageEntities.get(messageEntities.size() - 1);
								LastMessageSet.updateMessage(mBaseActivity, newMessageEntity);
							}
							Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
							sendBroadcast(intent);
						}
						mPersonalMessageAdapter.removeMessage(messageEntity);
					}
					break;
				// resend
				case 3:
				{
					// Marks the message as sending and saves it again before the request, so the
					// bubble and the conversation summary show the pending state. The true flag
					// tells PushSvrReplyRequest this is a resend.
					messageEntity.setMsgStatus(MessageEntity.MSG_STATUS_SENDING);
					MessageSet.insertMessage(mBaseActivity, messageEntity);
					updateLastMessages(messageEntity);
					mPersonalMessageAdapter.notifyDataSetChanged();
					sendMessage(messageEntity, true);
				}
				break;
				// clear all
				case 2:
				{
					// Clear-all passes no entity, batch number 0 and the account code as receiver.
					// The response's isDeleteAll flag makes broadcastHttp empty the whole list.
					requestDeleteMessage(true, null, 0, mSpEntity.getSpCode() + "");
				}
				break;
				// share
				case 4:
					// Text messages put their content into the share manager first. Images use the
					// HTTP image share mode. Other message types are not shared.
					if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_TEXT)
					{
						uMShareManager.setMessage(messageEntity.getSmsContent());
						uMShareManager.shareInitialize(mBaseActivity, UmShareManager.SHARE_TEXT, null);
					}
					else if (messageEntity.getMsgType() == MessageEntity.MSG_TYPE_IMAGE)
					{
						uMShareManager.shareInitialize(mBaseActivity, UmShareManager.SHARE_HTTPIMAGE, null);
					}
					break;
			}
		}
	};

	private SpColumnAdapter.OnClickSpSubColumnListener mOnClickSpSubColumnListener = new SpColumnAdapter.OnClickSpSubColumnListener()
	{
		@Override
		public void onClickSpSubColumn(SpColumnEntity spColumnEntity)
		{
			// A picked sub-column is handled like a top-level column that has no sub-columns, then
			// the popup closes.
			clickColumnItem(spColumnEntity);
			dismissPopupWindow();
		}
	};

	private CompressImageTask.OnCompressCompleteListener mOnCompressCompleteListener = new CompressImageTask.OnCompressCompleteListener()
	{
		@Override
		public void onCompressComplete(Object t, String filePath, boolean compressSucceed)
		{
			// Records the compressed file's path and size on the entity, then posts it to mHandler
			// instead of sending here. handleMessage with MSG_REFRESH_COMPRESS_IMAGE does the
			// database update and the send.
			File cmopressFile = new File(filePath);
			MessageEntity messageEntity = (MessageEntity) t;
			messageEntity.setMsLength(cmopressFile.length());
			messageEntity.setFilePath(filePath);

			Message message = new Message();
			message.what = MSG_REFRESH_COMPRESS_IMAGE;
			message.obj = messageEntity;
			mHandler.sendMessage(message);
		}
	};

	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			switch (event.getAction())
			{
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				{
					// Touching the text box closes the photo panel and scrolls to the last message
					// after 100 ms. Returning false lets the EditText still handle the touch
					// (focus and cursor).
					findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
					moveToPosition(mMessages.size(), 100);
				}
				break;
			}
			return false;
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Only warns at 150 characters or more; the input itself is not cut.
			if (s.toString().length() >= 150)
			{
				NormalUtil.showToast(mBaseActivity, R.string.send_message_text_size_err);
			}
			// The trimmed text decides which control fills the shared slot. Empty text shows the
			// photo button, any text shows the send button. INVISIBLE keeps the slot's space in
			// the layout.
			String filter = s.toString().trim();
			boolean empty = StringUtil.isEmpty(filter);
			findViewById(R.id.ib_select_photo).setVisibility(empty ? View.VISIBLE : View.INVISIBLE);
			findViewById(R.id.btn_send).setVisibility(empty ? View.INVISIBLE : View.VISIBLE);
		}
	};

	private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			int id = buttonView.getId();
			// Checked cb_type shows the input bar and hides the column menu (ll_types). Unchecked
			// hides every input control, shows the menu and closes the keyboard.
			if (id == R.id.cb_type)
			{
				findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
				findViewById(R.id.rl_bottom).setBackgroundResource(isChecked ? R.drawable.bg_sp_info2 : R.drawable.bg_msg_send);

				findViewById(R.id.ll_types).setVisibility(isChecked ? View.GONE : View.VISIBLE);

				CheckBox cbAudio = findViewById(R.id.cb_audio);
				cbAudio.setVisibility(isChecked ? View.VISIBLE : View.GONE);

				EditText etContent = findViewById(R.id.et_content);

				// In input mode, the text box or the record button is shown depending on cb_audio.
				etContent.setVisibility(isChecked && !cbAudio.isChecked() ? View.VISIBLE : View.GONE);
				if (!isChecked)
				{
					NormalUtil.hideSoftInput(mBaseActivity, etContent);
				}

				findViewById(R.id.rb_record).setVisibility(isChecked && cbAudio.isChecked() ? View.VISIBLE : View.GONE);

				String txt = etContent.getText().toString().trim();
				// Example: input mode, audio off, text "hi" gives text box visible, send visible,
				// photo button invisible. With audio on, the photo button shows and send is hidden
				// whatever the text.
				findViewById(R.id.ib_select_photo).setVisibility(
						isChecked && (cbAudio.isChecked() || StringUtil.isEmpty(txt)) ? View.VISIBLE : View.INVISIBLE);

				findViewById(R.id.btn_send).setVisibility(isChecked && !cbAudio.isChecked() && !StringUtil.isEmpty(txt) ? View.VISIBLE : View.INVISIBLE);
			}
			else if (buttonView.getId() == R.id.cb_audio)
			{
				if (isChecked)
				{
					findViewById(R.id.rl_select_photo).setVisibility(View.GONE);
				}

				EditText etContent = findViewById(R.id.et_content);
				etContent.setVisibility(isChecked ? View.GONE : View.VISIBLE);

				// Entering audio mode, or arriving here from the photo button, saves the trimmed
				// draft, clears the box and hides the keyboard. Leaving audio mode otherwise
				// appends the saved draft to whatever the box holds, focuses it and scrolls to the
				// bottom.
				if (isChecked || mSelectPhoto)
				{
					mTextString = etContent.getText().toString().trim();
					etContent.setText("");
					NormalUtil.hideSoftInput(mBaseActivity, etContent);
					mSelectPhoto = false;
				}
				else
				{
					etContent.append(mTextString);
					etContent.requestFocus();
					NormalUtil.showSoftInput(mBaseActivity, etContent);
					moveToPosition(mMessages.size(), 100);
				}

				findViewById(R.id.rb_record).setVisibility(isChecked ? View.VISIBLE : View.GONE);

				// Read after the save or restore, so the buttons reflect what the box holds now.
				String txt = etContent.getText().toString().trim();
				findViewById(R.id.ib_select_photo).setVisibility(isChecked || StringUtil.isEmpty(txt) ? View.VISIBLE : View.INVISIBLE);

				findViewById(R.id.btn_send).setVisibility(!isChecked && !StringUtil.isEmpty(txt) ? View.VISIBLE : View.INVISIBLE);

			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// onScroll fires repeatedly, and each call restarts a 500 ms timer. One history load
			// runs only once scrolling has paused with the header on screen.
			if (mHeader.isShown())
			{
				mHandler.removeMessages(MSG_LOAD_HISTORY);

				mHandler.sendEmptyMessageDelayed(MSG_LOAD_HISTORY, 500);
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_send)
			{
				sendTextMessage();
			}
			else if (id == R.id.ib_select_photo)
			{
				// Must be set before selectPhoto, whose cb_audio change reads it.
				mSelectPhoto = true;

				selectPhoto();
			}
			else if (id == R.id.btn_camera)
			{
				// The camera opens only when the permission check returns true.
				if (PermissionManager.choseCameraCapture(mBaseActivity))
				{
					ComponentInteractive.launchCamera(mBaseActivity, REQUEST_CAMERA);
				}
			}
			else if (id == R.id.btn_photoes)
			{
				Intent intent = new Intent(mBaseActivity, AlbumActivity.class);

				// The album picker is limited to one picture.
				intent.putExtra("extra_count", 1);
				startActivityForResult(intent, REQUEST_PHOTOES);
			}
			else if (id == R.id.btn_back)
			{
				finish();
			}
			else if (id == R.id.ib_detail)
			{
				Intent intent = new Intent(mBaseActivity, SPDetailsActivity.class);
				intent.putExtra(EXTRA_SP, mSpEntity);
				mBaseActivity.startActivity(intent);
			}
			else if (id == R.id.rl_sp_type)
			{
				// The tag was set in refreshColumns. A column with sub-columns opens the popup;
				// otherwise its action runs directly.
				SpColumnEntity spColumnEntity = (SpColumnEntity) v.getTag();
				List<SpColumnEntity> spSubColumns = spColumnEntity.getSpSubColumns();
				if (spSubColumns.size() > 0)
				{
					showColumnItem(v, spSubColumns);
				}
				else
				{
					clickColumnItem(spColumnEntity);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_info);
		StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);

		uMShareManager = new UmShareManager(this);
		// initDatas creates mSpEntity and mHandler, which initViews and everything after it use.
		// initViews builds mHeader and the adapter that refreshViews needs.
		initDatas();
		initViews();

		reloadAvatar();
		requestMenu();

		// Pulls new messages from the server, while refreshViews fills the first page from the
		// local database. The column bar is drawn from the cache through the handler, and
		// requestMenu's answer redraws it later.
		requestMessage();

		refreshViews();
		mHandler.sendEmptyMessage(MSG_REFRESH_COLUMN);

		if (mColumnId > 0)
		{
			requestColumnSpInfo(mColumnId);
		}
	}

	private void reloadAvatar()
	{
		ImageTask imageTask = new ImageTask(XxtUtil.getSpLogoUrl(mBaseActivity, mSpEntity.getImageId(), true));
		// Forces a fresh download of the round account logo instead of reusing a cached copy.
		imageTask.setReload(true);
		imageTask.setImageType(ImageTask.ImageType.ROUND);
		ImageManager.requestImage(mBaseActivity, imageTask);
	}

	private void requestMessage()
	{
		// Sets the shared MessageService pull flag before the request starts.
		MessageService.mMsgRequesting = true;
		MessageRequest request = new MessageRequest(MessageListEntity.class, this);
		MessageResponse response = new MessageResponse();
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * 更新消息
	 */
	private void refreshViews()
	{
		// Pages backwards. The bound is the batch number of the oldest message shown (index 0), or
		// Long.MAX_VALUE on the first load, and each page asks for 10 messages.
		long bactchNumber = mMessages.size() > 0 ? mMessages.get(0).getBatchNumber() : Long.MAX_VALUE;
		List<MessageEntity> messages = MessageSet.getMessageEntitys(mBaseActivity, mSpEntity.getSpCode(), bactchNumber, 10);
		for (MessageEntity entity : messages)
		{
			// When a loaded message's batch number is already a key in either static map, the map
			// now points to this freshly loaded entity. Later responses then update the object
			// actually displayed.
			if (mSendMessages.containsKey(entity.getBatchNumber()))
			{
				mSendMessages.put(entity.getBatchNumber(), entity);
			}
			if (mDeleteMessages.containsKey(entity.getBatchNumber()))
			{
				mDeleteMessages.put(entity.getBatchNumber(), entity);
			}
		}
		// A full page of 10 means older messages may remain, so the header stays visible. A
		// shorter page hides it and stops further loads. Example: 23 stored messages load as 10,
		// 10, then 3, and the header disappears.
		if (messages.size() >= 10)
		{
			mHeader.setVisibility(View.VISIBLE);
		}
		else
		{
			mHeader.setVisibility(View.GONE);
		}
		mMessages.addAll(0, messages);
		mPersonalMessageAdapter.notifyDataSetChanged();
		// Position 0 is the header, so the n newly inserted items sit at 1..n and n+1 is the
		// message that was on top before. Example: 10 loaded puts item 11 just below the header,
		// so the view does not jump.
		mLvMessage.setSelectionFromTop(messages.size() + 1, mHeader.getHeight());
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

		// Opening or returning to the screen marks this conversation as read.
		clearUnreadCount();
	}

	@Override
	protected void onDestroy()
	{
		// Playback stops before the base class tears down.
		MediaPlayerMachine.stopMedia();
		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// Back first closes the audition overlay and stops playback, then closes the photo panel.
		// Only when neither is showing does it finish with RESULT_OK.
		View rlAudition = findViewById(R.id.rl_audition);
		if (rlAudition.isShown())
		{
			rlAudition.setVisibility(View.GONE);
			MediaPlayerMachine.stopMedia();
			return;
		}

		View rlPhotoes = findViewById(R.id.rl_select_photo);
		if (rlPhotoes.isShown())
		{
			rlPhotoes.setVisibility(View.GONE);
			return;
		}

		setResult(RESULT_OK);

		finish();
	}

	@Override
	protected void broadcastLastMessageChanged(boolean needfresh)
	{
		// Total unread count across all conversations. A notification is built only when this is
		// not the first call and the total grew. Example: previous 3, now 5 notifies with 5; a
		// later call still at 5 does not. mInitialUnReadCount is updated on every call.
		int currentTotalNewMessageCount = LastMessageSet.getTotalNewMessageCount(this);
		if (currentTotalNewMessageCount > 0)
		{
			if (!mFirstEnter)
			{
				if (mInitialUnReadCount < currentTotalNewMessageCount)
				{
					Notification.Builder notification = new Notification.Builder(this);
					notification.setAutoCancel(true).setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(getString(R.string.notification_title))
							.setContentText(getString(R.string.notification_content, currentTotalNewMessageCount + ""))
							.setDefaults(Notification.DEFAULT_ALL).setLights(Color.RED, 3000, 3000);

					NotificationManager service = (NotificationManager) mBaseActivity.getSystemService(Context.NOTIFICATION_SERVICE);

					//普通通知渠道ID
					String SYSTEM_CHANNEL_ID = "hhxxt";
					//普通通知渠道Name
					String SYSTEM_CHANNEL_NAME = "消息通知";

					// Android8.0兼容
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
					{
						notification.setChannelId(SYSTEM_CHANNEL_ID);
						NotificationChannel notificationChannel = new NotificationChannel(SYSTEM_CHANNEL_ID,
								SYSTEM_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

						notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
						notificationChannel.shouldShowLights();
						notificationChannel.enableLights(true);
						notificationChannel.canShowBadge();
						notificationChannel.setShowBadge(true);
						notificationChannel.enableVibration(true);
						notificationChannel.getAudioAttributes();
						notificationChannel.getGroup();
						service.createNotificationChannel(notificationChannel);
					}

					// Fixed id 1, so each new notification replaces the previous one.
					service.notify(1, notification.build());
				}
			}

			TextView tvMessageCount = findViewById(R.id.tv_message_count);
			tvMessageCount.setVisibility(View.VISIBLE);
			// Counts above 99 use the long-count string instead of the number.
			if (currentTotalNewMessageCount > 99)
			{
				tvMessageCount.setText(getString(R.string.send_message_message_count_long));
			}
			else
			{
				tvMessageCount.setText(getString(R.string.send_message_message_count,
						currentTotalNewMessageCount));
			}
		}

		mFirstEnter = false;
		mInitialUnReadCount = currentTotalNewMessageCount;
	}

	private void clearUnreadCount()
	{
		// The stored unread count is cleared only while the screen is not paused, but the change
		// broadcast is always sent.
		if (!mPause)
		{
			LastMessageSet.clearUnreadCount(mBaseActivity, mSpEntity.getSpCode() + "");
		}

		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
		sendBroadcast(intent);
	}

	private void initDatas()
	{
		mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
		mColumnId = getIntent().getLongExtra(EXTRA_COLUMN_ID, 0);

		mHandler = new NormalHandler<HandlerCallback>(this);

		mRecordManager = new RecordManager(this);
		// Recordings are handed straight to sendRecord without an audition step.
		mRecordManager.setNeedAudition(false);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_select_photo).setOnClickListener(mOnClickListener);

		findViewById(R.id.btn_camera).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_photoes).setOnClickListener(mOnClickListener);

		findViewById(R.id.ib_detail).setOnClickListener(mOnClickListener);

		TextView tvTitle = findViewById(R.id.tv_title);
		tvTitle.setText(mSpEntity.getName());

		CheckBox cbType = findViewById(R.id.cb_type);
		cbType.setOnCheckedChangeListener(mOnCheckedChangeListener);

		CheckBox cbAudio = findViewById(R.id.cb_audio);
		cbAudio.setOnCheckedChangeListener(mOnCheckedChangeListener);

		EditText etContent = findViewById(R.id.et_content);
		etContent.setOnTouchListener(mOnTouchListener);
		etContent.addTextChangedListener(mTextWatcher);

		mLvMessage = findViewById(R.id.lv_message);
		// The header is added before setAdapter, because older ListView versions accept header
		// views only before an adapter is set.
		mHeader = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mLvMessage.addHeaderView(mHeader);

		mLvMessage.setOnScrollListener(mOnScrollListener);

		mPersonalMessageAdapter = new PersonalMessageAdapter(mBaseActivity);
		mPersonalMessageAdapter.setOnMessageOpertionListener(mOnMessageOpertionListener);
		mPersonalMessageAdapter.setUmShareManager(uMShareManager);
		// The adapter gets the same list instance, so changes to mMessages plus
		// notifyDataSetChanged update the view.
		mPersonalMessageAdapter.setMessages(mMessages);
		mLvMessage.setAdapter(mPersonalMessageAdapter);
	}

	/**
	 * 获取主体菜单记录
	 */
	private void requestMenu()
	{
		// The response is tagged with the service id so broadcastHttp can ignore menus for other
		// accounts. On success it calls refreshColumns, which reads the menu from ShareManager.
		GetPushSvrColumnRequest getPushSvrColumnRequest = new GetPushSvrColumnRequest(SpColumnListEntity.class,
				GlobalManager.getToken(mBaseActivity), mSpEntity.getSvrNumberId());
		GetPushSvrColumnResponse getPushSvrColumnResponse = new GetPushSvrColumnResponse(mSpEntity.getSvrNumberId());
		HttpManager.startRequest(mBaseActivity, getPushSvrColumnRequest, getPushSvrColumnResponse);
	}

	/**
	 * 获取栏目消息
	 */
	private void requestColumnSpInfo(long columnId)
	{
		// The loading view is dismissed in the GetColumnMsgResponse branch of broadcastHttp.
		showLoadingView();

		GetColumnMsgRequest getColumnMsgRequest = new GetColumnMsgRequest(SpMsgListEntity.class, GlobalManager.getToken(mBaseActivity),
				mSpEntity.getSvrNumberId(), columnId);
		GetColumnMsgResponse getColumnMsgResponse = new GetColumnMsgResponse(mSpEntity);
		HttpManager.startRequest(mBaseActivity, getColumnMsgRequest, getColumnMsgResponse);
	}

	/**
	 * 刷新主体栏目
	 */
	private void refreshColumns()
	{
		dismissPopupWindow();

		// Built from the cached column JSON. A parse failure returns before removeAllViews, so the
		// current tiles stay.
		String spItemColumn = ShareManager.getSpItemColumn(mBaseActivity, mSpEntity.getSvrNumberId());
		SpColumnListEntity entity = new SpColumnListEntity();
		try
		{
			entity.parseEntity(spItemColumn);
		}
		catch (JSONException e)
		{
			return;
		}

		List<SpColumnEntity> spColumns = entity.getSpColumns();
		LinearLayout llTypes = findViewById(R.id.ll_types);
		llTypes.removeAllViews();

		if (spColumns.size() <= 0)
		{
			return;
		}

		// Tiles share the screen width minus size44 equally, with the remainder dropped by integer
		// division. Example: 1080 px screen, size44 at 132 px, 3 columns gives 316 px per tile.
		int itemWidth = (NormalUtil.getScreenWidth(mBaseActivity) - getResources().getDimensionPixelSize(R.dimen.size44)) / spColumns.size();
		for (int i = 0; i < spColumns.size(); i++)
		{
			SpColumnEntity spColumnEntity = spColumns.get(i);
			View itemView = mLayoutInflater.inflate(R.layout.item_sp_column, null);
			itemView.setTag(spColumnEntity);
			itemView.setOnClickListener(mOnClickListener);
			itemView.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
			llTypes.addView(itemView);

			ImageView ivIcon = itemView.findViewById(R.id.iv_icon);
			// The arrow icon marks columns that open a sub-column popup.
			ivIcon.setVisibility(spColumnEntity.getSpSubColumns().size() > 0 ? View.VISIBLE : View.GONE);

			TextView tvName = itemView.findViewById(R.id.tv_name);
			tvName.setText(spColumnEntity.getName());
		}
	}

	/**
	 * 显示栏目列表
	 */
	private void showColumnItem(View parent, List<SpColumnEntity> spSubColumns)
	{
		// A new popup is built on every tap; dismissPopupWindow closes only the latest one.
		mPopupWindow = new PopupWindow(mBaseActivity);

		View view = mLayoutInflater.inflate(R.layout.item_sp_popup, null);

		mPopupWindow.setContentView(view);

		int popupWidth = getResources().getDimensionPixelSize(R.dimen.size95);
		int popupHeight = getResources().getDimensionPixelSize(R.dimen.size280);

		// A background drawable lets outside touches dismiss the popup on older Android versions.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setWidth(popupWidth);
		mPopupWindow.setHeight(popupHeight);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setOutsideTouchable(true);
		// Centers the popup under the tile, 10 px below it. Example: 316 px tile and 285 px popup
		// give an x offset of 15.
		mPopupWindow.showAsDropDown(parent, (parent.getWidth() - popupWidth) / 2, 10);

		// Tapping the popup's own background also closes it.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismissPopupWindow();
			}
		});

		ListView lvColumnItem = view.findViewById(R.id.lv_column_item);
		SpColumnAdapter spColumnAdapter = new SpColumnAdapter(this);
		spColumnAdapter.setOnClickSpSubColumnListener(mOnClickSpSubColumnListener);
		lvColumnItem.setAdapter(spColumnAdapter);
		spColumnAdapter.setSpColumns(spSubColumns);
	}

	/**
	 * 关闭栏目列表
	 */
	private void dismissPopupWindow()
	{
		// mPopupWindow stays null until showColumnItem first runs.
		if (mPopupWindow == null)
		{
			return;
		}

		if (mPopupWindow.isShowing())
		{
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 选择照片或拍照
	 */
	private void selectPhoto()
	{
		// Leaves audio mode and hides the keyboard. The panel toggle is posted to the handler, so
		// it runs after this click's other changes are processed.
		CheckBox cbAudio = findViewById(R.id.cb_audio);
		cbAudio.setChecked(false);
		View content = findViewById(R.id.et_content);
		NormalUtil.hideSoftInput(mBaseActivity, content);

		mHandler.sendEmptyMessage(MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT);

		moveToPosition(mMessages.size(), 0);
	}

	/**
	 * 显示隐藏相册选择布局
	 */
	private void showOrHiddingPhotoLayout()
	{
		View view = findViewById(R.id.rl_select_photo);
		// GONE becomes VISIBLE; VISIBLE or INVISIBLE becomes GONE.
		view.setVisibility(view.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		// Each branch first ignores responses for another account or conversation, and mostly acts
		// only when TaskError is NONE.
		if (response instanceof GetPushSvrColumnResponse)
		{
			GetPushSvrColumnResponse getPushSvrColumnResponse = (GetPushSvrColumnResponse) response;
			if (getPushSvrColumnResponse.getSpId() != mSpEntity.getSvrNumberId())
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity codeEntity = response.getBaseEntity();
				if (codeEntity.getCode() == 0)
				{
					refreshColumns();
				}
			}
		}
		else if (response instanceof PushSvrReplyResponse)
		{
			PushSvrReplyResponse replyResponse = (PushSvrReplyResponse) response;
			MessageEntity requestMessage = replyResponse.getMessageEntity();

			if (!requestMessage.getRecObject().equals(mSpEntity.getSpCode()))
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// Matches the pending outgoing message by the response's batch number. On a match,
				// the listed entity takes the batch number, content and status from the entity the
				// request carried. With no match, that request entity supplies the fields for the
				// replies.
				MessageEntity sendMessage = mSendMessages.remove(replyResponse.getBatchNumber());
				if (sendMessage != null)
				{
					sendMessage.setBatchNumber(requestMessage.getBatchNumber());
					sendMessage.setSmsContent(requestMessage.getSmsContent());
					sendMessage.setMsgStatus(requestMessage.getMsgStatus());
				}
				else
				{
					sendMessage = requestMessage;
				}
				MessageResultEntity resultEntity = (MessageResultEntity) replyResponse.getBaseEntity();
				if (resultEntity != null)
				{
					// Each server reply becomes an incoming message (not sent by the user, ID 0,
					// status success) whose sender is the account. It is appended only to the
					// in-memory list.
					for (int i = 0; i < resultEntity.getReplyMessages().size(); i++)
					{
						MessageEntity msgReply = resultEntity.getReplyMessages().get(i);

						MessageEntity messageReply = new MessageEntity();
						messageReply.setAccountSn(sendMessage.getAccountSn());
						messageReply.setRecObject(sendMessage.getRecObject());
						messageReply.setRecObjectName(sendMessage.getRecObjectName());
						messageReply.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
						messageReply.setSend(false);
						messageReply.setID(0);

						messageReply.setSenderSN(sendMessage.getRecObject());
						messageReply.setSenderName(sendMessage.getRecObjectName());
						messageReply.setMsgType(msgReply.getMsgType());
						messageReply.setSmsContent(msgReply.getSmsContent());

						messageReply.setBatchNumber(msgReply.getBatchNumber());
						// push messages carry a JSON body
						if (msgReply.getMsgType() == MessageEntity.MSG_TYPE_SP)
						{
							SpMsgEntity spMsgEntity = new SpMsgEntity();
							try
							{
								spMsgEntity.parseEntity(msgReply.getSmsContent());
							}
							catch (JSONException e)
							{
								e.printStackTrace();
							}
							// The title becomes the bubble text. The raw JSON is kept as
							// spMsgContent and the server message id as spMsgId.
							messageReply.setSmsContent(spMsgEntity.getTitle());
							messageReply.setSpMsgId(spMsgEntity.getSvrMessageId());
							messageReply.setSpMsgContent(msgReply.getSmsContent());
						}

						mMessages.add(messageReply);
					}
				}
				mPersonalMessageAdapter.notifyDataSetChanged();
				moveToPosition(mMessages.size(), 100);
			}
		}
		else if (response instanceof GetColumnMsgResponse)
		{
			GetColumnMsgResponse getColumnMsgResponse = (GetColumnMsgResponse) response;

			// Only the first cell of the column result is used. It becomes an incoming MSG_TYPE_SP
			// message added only to the in-memory list. An empty result shows a toast instead.
			SpEntity spEntity = getColumnMsgResponse.getSpEntity();
			if (spEntity.getSvrNumberId() != mSpEntity.getSvrNumberId())
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpMsgListEntity entity = (SpMsgListEntity) response.getBaseEntity();
				if (entity.getSpMsgCells().size() > 0)
				{
					SpMsgEntity spMsgEntity = entity.getSpMsgCells().get(0);

					MessageEntity messageEntity = new MessageEntity();
					messageEntity.setAccountSn(GlobalManager.getSN(mBaseActivity));
					messageEntity.setBatchNumber(spMsgEntity.getBatchNumber());
					messageEntity.setRecObject(spEntity.getSpCode() + "");
					messageEntity.setRecObjectName(spEntity.getName());
					messageEntity.setSmsContent(spMsgEntity.getTitle());
					messageEntity.setMsgType(MessageEntity.MSG_TYPE_SP);
					messageEntity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
					messageEntity.setSend(false);
					messageEntity.setID(0);

					messageEntity.setSenderSN(spEntity.getSpCode() + "");
					messageEntity.setSenderName(spEntity.getName());
					messageEntity.setSpMsgId(spMsgEntity.getSvrMessageId());
					try
					{
						messageEntity.setSpMsgContent(spMsgEntity.getJsonString());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					mMessages.add(messageEntity);
					mPersonalMessageAdapter.notifyDataSetChanged();
					moveToPosition(mMessages.size(), 100);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, R.string.sp_msg_none_column);
				}
			}
			// Reached after the account check whether the request succeeded or failed, so the
			// loading view from requestColumnSpInfo closes.
			dismissLoadingView();
		}
		else if (response instanceof MessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageListEntity entity = (MessageListEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<MessageEntity> messages = entity.getMessages();
					List<MessageEntity> spMessages = new ArrayList<MessageEntity>();

					// Unread is cleared only while active and only when the pull returned
					// something.
					if (!mPause)
					{
						if (messages.size() > 0)
						{
							clearUnreadCount();
						}
					}

					boolean needMoveTolast = false;
					boolean needRefresh = false;
					// Only messages for this conversation are handled. Incoming ones are appended.
					// An outgoing one whose client batch number matches a pending send marks that
					// entry as succeeded and gives it the server batch number. Outgoing ones with
					// no match are appended as new.
					for (MessageEntity messageEntity : messages)
					{
						if (messageEntity.getRecObject().equals(mSpEntity.getSpCode()))
						{
							if (!messageEntity.isSend())
							{
								spMessages.add(messageEntity);

								needMoveTolast = true;
							}
							else
							{
								MessageEntity sendedEntity = mSendMessages.remove(messageEntity.getClientBatchNumber());
								if (sendedEntity != null)
								{
									sendedEntity.setMsgStatus(MessageEntity.MSG_STATUS_SEND_SUCCESS);
									sendedEntity.setBatchNumber(messageEntity.getBatchNumber());
								}
								else
								{
									spMessages.add(messageEntity);

									needMoveTolast = true;
								}
							}
							needRefresh = true;
						}
					}

					mMessages.addAll(spMessages);

					// needRefresh is set by any message for this conversation, including matched
					// echoes that add nothing. Only appended messages scroll to the bottom.
					if (needRefresh)
					{
						mPersonalMessageAdapter.setMessages(mMessages);
					}

					if (needMoveTolast)
					{
						moveToPosition(mMessages.size(), 100);
					}
				}
			}
		}
		else if (response instanceof DeleteMessageResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					DeleteMessageResponse deleteMessageResponse = (DeleteMessageResponse) response;
					// A successful delete for this conversation either empties the list and hides
					// the header (nothing left to page) or removes the single entity registered in
					// mDeleteMessages.
					if (deleteMessageResponse.getRecObject().equals(mSpEntity.getSpCode()))
					{
						if (deleteMessageResponse.isDeleteAll())
						{
							mHeader.setVisibility(View.GONE);
							mMessages.clear();
							mPersonalMessageAdapter.notifyDataSetChanged();
						}
						else
						{
							MessageEntity remove = mDeleteMessages.remove(deleteMessageResponse.getMessageEntity().getBatchNumber());
							mPersonalMessageAdapter.removeMessage(remove);
						}
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
		else if (response instanceof NoFollowResponse)
		{
			NoFollowResponse noFollowResponse = (NoFollowResponse) response;
			if (mSpEntity.getSvrNumberId() != noFollowResponse.getSpEntity().getSvrNumberId())
			{
				return;
			}
			// Successfully unfollowing this account closes the screen.
			if ((response.getTaskError() == AsyncTask.TaskError.NONE) && (response.getBaseEntity().getCode() == 0))
			{
				finish();
				return;
			}
		}
	}

	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			case MSG_REFRESH_COLUMN:
				refreshColumns();
				break;
			case MSG_REFRESH_COMPRESS_IMAGE:
			{
				MessageEntity messageEntity = (MessageEntity) message.obj;

				// Saves the compressed file info to the database. It then takes the pending entry
				// that preCompressImage registered, copies the path and size onto it and sends it;
				// sendMessage puts it back into the map.
				MessageSet.updateMessage(mBaseActivity, messageEntity, 0);

				MessageEntity sendMessage = mSendMessages.remove(messageEntity.getBatchNumber());
				sendMessage.setFilePath(messageEntity.getFilePath());
				sendMessage.setMsLength(messageEntity.getMsLength());

				sendMessage(sendMessage, false);

				break;
			}
			case MSG_MOVE_TO_POSITION:
				// Halts any running scroll, so the jump below is not overridden.
				mLvMessage.smoothScrollBy(0, 0);
				// arg1 is usually mMessages.size(); with the header at position 0, that is the
				// last message's position.
				mLvMessage.setSelection(message.arg1);
				break;
			case MSG_SHOW_OR_HIDDEN_PHOTOS_LAYOUT:
				showOrHiddingPhotoLayout();
				break;
			case MSG_LOAD_HISTORY:
				refreshViews();
				break;
			default:
				break;
		}
	}

	@Override
	protected void broadcastAudioPlayComplete()
	{
		// Both the message bubbles and the recorder are told that audio playback ended.
		mPersonalMessageAdapter.mediaPlayComplete();
		mRecordManager.mediaPlayComplete();
	}

	/**
	 * 发送文本消息
	 */
	private void sendTextMessage()
	{
		EditText content = findViewById(R.id.et_content);
		String txt = content.getText().toString().trim();
		// The box is cleared before the empty check, so whitespace-only input is also wiped before
		// the toast.
		content.setText("");
		if (StringUtil.isEmpty(txt))
		{
			NormalUtil.showToast(mBaseActivity, R.string.send_message_empty_prompt);
			return;
		}
		MessageEntity messageEntity = initSendMessage();
		messageEntity.setSmsContent(txt);

		addSendMessage(messageEntity);

		sendMessage(messageEntity, false);
	}

	private MessageEntity initSendMessage()
	{
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		// The current time in milliseconds serves as the local batch number until the server
		// assigns one. It is the key into mSendMessages.
		long batchNumber = System.currentTimeMillis();
		messageEntity.setBatchNumber(batchNumber);
		messageEntity.setSenderSN(GlobalManager.getSN(mBaseActivity));
		messageEntity.setRecObject(mSpEntity.getSpCode() + "");
		messageEntity.setRecObjectName(mSpEntity.getName());
		return messageEntity;
	}

	private void addSendMessage(MessageEntity messageEntity)
	{
		// Saves the message, updates the conversation summary through UpdateLastMessageTask, shows
		// the bubble and scrolls to it after 100 ms.
		MessageSet.insertMessage(mBaseActivity, messageEntity);
		updateLastMessages(messageEntity);

		mMessages.add(messageEntity);
		mPersonalMessageAdapter.notifyDataSetChanged();
		moveToPosition(mMessages.size(), 100);
	}

	private void moveToPosition(int position, long delay)
	{
		Message message = new Message();
		message.what = MSG_MOVE_TO_POSITION;
		message.arg1 = position;
		// Even with a delay of 0 the scroll is posted, so it runs after the current work and the
		// adapter change.
		mHandler.sendMessageDelayed(message, delay);
	}

	private void updateLastMessages(MessageEntity messageEntity)
	{
		UpdateLastMessageTask updateLastMessageTask = new UpdateLastMessageTask(mBaseActivity, messageEntity);
		updateLastMessageTask.start();
	}

	private void sendMessage(MessageEntity messageEntity, boolean isReSend)
	{
		// Registered before the request starts, so every response path can find the entity by
		// batch number.
		mSendMessages.put(messageEntity.getBatchNumber(), messageEntity);

		PushSvrReplyRequest request = new PushSvrReplyRequest(MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), messageEntity,
				isReSend);

		// The entity is tagged with the current column and its try count reset before the request
		// is started.
		messageEntity.setColumnId(mColumnId);
		messageEntity.setTryCount(0);

		PushSvrReplyResponse response = new PushSvrReplyResponse(messageEntity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	public void sendRecord(String recordPath, int during)
	{
		// RecordManager callback. The recording is sent as an mp3 audio message with its file size
		// and duration.
		MessageEntity messageEntity = initSendMessage();
		messageEntity.setMsgType(MessageEntity.MSG_TYPE_AUDIO);
		messageEntity.setFilePath(recordPath);
		messageEntity.setFileType("mp3");
		messageEntity.setMsLength(new File(recordPath).length());
		messageEntity.setDuring(during);

		addSendMessage(messageEntity);

		sendMessage(messageEntity, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed picks are ignored.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
			case REQUEST_CAMERA:
				String mCameraPhotoPath = ShareManager.getCameraPhotoPath(mBaseActivity);
				preCompressImage(mCameraPhotoPath);
				break;
			case REQUEST_PHOTOES:
			{
				String filePath = data.getStringExtra(EXTRA_PATH);
				// The last character of the returned path is dropped; an empty path passes through
				// and preCompressImage ignores it.
				filePath = !StringUtil.isEmpty(filePath) ? filePath.substring(0, filePath.length() - 1) : filePath;
				preCompressImage(filePath);
				break;
			}
			default:
				break;
		}
	}

	private void preCompressImage(String filePath)
	{
		if (StringUtil.isEmpty(filePath))
		{
			return;
		}

		// The image appears at once with its original path and is registered as pending. The
		// actual send waits for compression to finish (see mOnCompressCompleteListener).
		findViewById(R.id.rl_select_photo).setVisibility(View.GONE);

		MessageEntity messageEntity = initSendMessage();
		messageEntity.setMsgType(MessageEntity.MSG_TYPE_IMAGE);
		messageEntity.setFilePath(filePath);
		addSendMessage(messageEntity);

		mSendMessages.put(messageEntity.getBatchNumber(), messageEntity);

		CompressImageTask compressImageTask = new CompressImageTask(this, new String[]
				{ filePath });
		compressImageTask.setObject(messageEntity);
		compressImageTask.setOnCompressCompleteListener(mOnCompressCompleteListener);
		compressImageTask.start();
	}

	private void clickColumnItem(SpColumnEntity spColumnEntity)
	{
		// mColumnId changes for every type, including types that trigger no action.
		mColumnId = spColumnEntity.getColumnID();
		switch (spColumnEntity.getDeveloperType())
		{
			// Type 1 fetches the column's latest message. Type 2 opens an in-app screen whose
			// number is the developer content. Types 3 and 4 open a web page.
			case 1:
				requestColumnSpInfo(spColumnEntity.getColumnID());
				break;
			case 2:
			{
				if (!StringUtil.isEmpty(spColumnEntity.getDeveloperContent()))
				{
					XxtUtil.startActivity(mBaseActivity, Integer.parseInt(spColumnEntity.getDeveloperContent()));
				}
			}
			break;
			case 3:
			case 4:
			{
				Intent intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", mSpEntity.getName());
				// Token, service id and school code are appended with "&", so the developer
				// content is expected to already contain a query string.
				intent.putExtra("extra_url", spColumnEntity.getDeveloperContent() + "&token=" + GlobalManager.getToken(mBaseActivity)
						+ "&svrid=" + mSpEntity.getSvrNumberId() + "&orgCode=" + ShareManager.getUserSchoolCode(mBaseActivity));
				startActivity(intent);
			}
			break;
			default:
				break;
		}
	}

	private void requestDeleteMessage(boolean isDeleteAll, MessageEntity messageEntity, long batchNumber, String recObject)
	{
		showLoadingView();

		DeleteMessageRequest request = new DeleteMessageRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), batchNumber, recObject);

		DeleteMessageResponse response = new DeleteMessageResponse(isDeleteAll, recObject);
		response.setMessageEntity(messageEntity);

		// A single delete registers its entity so the response can remove it; clear-all passes
		// null and registers nothing.
		if (messageEntity != null)
		{
			mDeleteMessages.put(messageEntity.getBatchNumber(), messageEntity);
		}
		HttpManager.startRequest(mBaseActivity, request, response);
	}
}
