/*
 * Runs one-to-one voice calls over the NRtc SDK. It rings and waits for the call to connect, times
 * the call, and then ends it. The caller joins the channel straight away, while the callee joins
 * only after pressing answer. Both wait for onCallEstablished, which switches stateType and starts
 * the timer. Every way out ends in closeRtc and then closeChat. The outcome is sent to the peer as
 * a text message carrying the channel name and a suffix, stored locally as a chat record and
 * broadcast, and the call length is reported to the server. A delayed MSG_VOICE_CHAT_END message
 * on mHandler ends the screen if the call never connects.
 */
package com.renrarix.xxt.ui.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.asynctask.UpdateLastMessageTask;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.SendMessageRequest;
import com.renrarix.xxt.http.request.chat.SumbitCallTalkTimeRequest;
import com.renrarix.xxt.http.response.SendMessageResponse;
import com.renrarix.xxt.http.response.chat.SumbitCallTalkTimeResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.PermissionManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.service.HeadsetPlugReceiver;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.netease.nrtc.sdk.NRtc;
import com.netease.nrtc.sdk.NRtcCallback;
import com.netease.nrtc.sdk.SessionStats;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 语音聊天界面
 */
public class VoiceChatActivity extends BaseActivity
		implements NRtcCallback {

	/**
	 * Voice engine created in onCreate. closeRtc makes it leave the channel and then disposes it.
	 */
	private NRtc nrtc;

	/**
	 * Delivers the delayed MSG_VOICE_CHAT_END to handleMessage. It is created in initDatas, so
	 * initViews must run after initDatas.
	 */
	protected NormalHandler<HandlerCallback> mHandler;

	/**
	 * Own numeric id, parsed from the account SN. It is used to join the channel and to mute or
	 * unmute the local audio stream.
	 */
	private long uid;

	/**
	 * Ringtone player. It is non-null only between startRing and stopRing, and only when audio
	 * focus was granted.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * [string] 聊天标识
	 */
	private String mChannelName = "";

	/**
	 * [string] token
	 */
	private String token = "";

	/**
	 * [string] 批次号
	 */
	private String batchNumber = "";

	/**
	 * Intent extra read by the callee only; the caller builds its channel name from its SN and the
	 * batch number.
	 */
	public static final String EXTRA_CHANNEL = "extra_channel";

	public static final String EXTRA_TOKEN = "extra_token";

	public static final String EXTRA_BATCHNUMBER = "extra_batchnumber";
	/**
	 * Acquired in onResume and released in onPause or onDestroy. Each call checks isHeld first, so
	 * repeated lifecycle calls never acquire or release it twice.
	 */
	private PowerManager.WakeLock mWakelock;
	private Chronometer mChronometer;
	/**
	 * What the no-answer timeout sends to handleMessage. It is posted 60 s after the views are set
	 * up and re-posted 30 s after answering.
	 */
	public static final int MSG_VOICE_CHAT_END = 0x01;

	/**
	 * [entity] 通话人信息
	 */
	private SendEntity mSendEntity;

	/**
	 * Serializable SendEntity extra holding the peer's SNs and names. initViews and all message
	 * builders read it without a null check, so the extra is required.
	 */
	public static final String EXTRA_SEND = "extra_send";

	/**
	 * [int] 通话人角色 1：发起方  2：接收方
	 */
	private int personType;

	public static final String PERSON_TYPE = "person_type";
	/**
	 * 发起方
	 */
	public static final int PERSON_TYPE_SEND = 1;

	/**
	 * 接收方
	 */
	public static final int PERSON_TYPE_RECEIVE = 2;

	/**
	 * [int] 状态 1：等待 2：接听成功
	 */
	private int stateType = STATE_TYPE_WAIT;

	/**
	 * 状态：等待通话
	 */
	public static final int STATE_TYPE_WAIT = 1;

	/**
	 * 状态：接听成功
	 */
	public static final int STATE_TYPE_SUCESS = 2;

	/**
	 * 通话开始时间，毫秒
	 */
	private long startChatTime = 0;

	/**
	 * Rebuilt on every chronometer tick, because the pattern changes once the call passes one
	 * hour.
	 */
	private SimpleDateFormat sdf;
	/**
	 * Fetched lazily the first time audio focus is requested. It stays null if focus was never
	 * requested, and releaseTheAudioFocus checks for that.
	 */
	private AudioManager mAudioManager;

	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private HeadsetPlugReceiver headsetPlugReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 权限控制
		PermissionManager.choseRecord(VoiceChatActivity.this);
		setContentView(R.layout.activity_voice_chat);

		Window window = getWindow();
		// Sets the lock-screen and wake flags on the window attributes directly, then passes the
		// same four flags through addFlags so the window applies them.
		window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);


		// 获取电源管理器对象
		PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);

		// 获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是LogCat里用的Tag
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "VoiceChat");

		// Order matters here. The engine must exist before startRtc. initDatas supplies the token,
		// channel and peer entity that initViews and startRtc read. Only the caller joins at once;
		// the callee joins from the answer button.
		createNRtc();
		initDatas();
		initViews();
		if (personType == PERSON_TYPE_SEND) {
			startRtc();
		}
		registerHeadsetPlugReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mWakelock.isHeld()) {
			mWakelock.acquire();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakelock.isHeld()) {
			mWakelock.release();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWakelock.isHeld()) {
			mWakelock.release();
		}
		// Matches registerHeadsetPlugReceiver in onCreate. Unregistering a receiver that was never
		// registered would throw.
		unregisterReceiver(headsetPlugReceiver);
	}

	/**
	 * Left empty, so the back key does nothing. The screen closes only through the call buttons,
	 * the timeout or engine and broadcast callbacks.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter localIntentFilter = new IntentFilter();
		localIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, localIntentFilter);
	}

	/**
	 * 创建语音通讯类
	 */
	private void createNRtc() {
		try {
			// Passes this activity as both the context and the NRtcCallback, so engine events
			// arrive in the onXxx methods below.
			this.nrtc = NRtc.create(this, this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If creation threw or returned null, this calls itself again and keeps retrying until an
		// engine is obtained.
		if (this.nrtc == null) {
			createNRtc();
		}
	}

	private void initDatas() {
		mSendEntity = (SendEntity) getIntent().getSerializableExtra(EXTRA_SEND);

		// Defaults to the caller role when the extra is missing.
		personType = getIntent().getIntExtra(PERSON_TYPE, PERSON_TYPE_SEND);

		// Long.parseLong throws NumberFormatException if the SN is not purely numeric.
		uid = Long.parseLong(GlobalManager.getSN(mBaseActivity));

		token = getIntent().getStringExtra(EXTRA_TOKEN);

		batchNumber = getIntent().getStringExtra(EXTRA_BATCHNUMBER);
		if (personType == PERSON_TYPE_SEND) {
			// The caller builds the channel name by string concatenation. For example, SN "1001"
			// and batch "42" give "100142". The callee must get the same name through
			// EXTRA_CHANNEL.
			mChannelName = GlobalManager.getSN(mBaseActivity) + batchNumber;
		} else {
			mChannelName = getIntent().getStringExtra(EXTRA_CHANNEL);
		}
		mHandler = new NormalHandler<HandlerCallback>(this);
	}

	private void initViews() {
		findViewById(R.id.btn_answer).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_refuse).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_refuse_call).setOnClickListener(mOnClickListener);
		findViewById(R.id.cb_speaker).setOnClickListener(mOnClickListener);
		findViewById(R.id.cb_quiet).setOnClickListener(mOnClickListener);
		DynamicImageView iv = findViewById(R.id.div_avatar);
		iv.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid : R.drawable.bg_avatar_big);
		String urlSn = XxtUtil.getAvatarUrl(this, mSendEntity.getSNs(), true);
		// Registers the avatar view with the base activity before the image request is made.
		addBroadcastView(iv);
		iv.setReload(true);
		iv.setImageType(ImageTask.ImageType.CIRCLE);
		iv.requestImage(urlSn);

		mChronometer = findViewById(R.id.chronometer);
		mChronometer.setOnChronometerTickListener(mOnChronometerTickListener);
		((TextView) findViewById(R.id.tv_name)).setText(mSendEntity.getNames());
		// Both roles hear the ring, the caller while waiting and the callee as the incoming tone.
		// startRtc stops it for the callee, and onCallEstablished stops it for the caller.
		startRing();
		refreshViews();
		// Clears any earlier timeout and then posts a new one, so only one 60 s no-answer timer is
		// pending.
		mHandler.removeMessages(MSG_VOICE_CHAT_END);
		mHandler.sendEmptyMessageDelayed(MSG_VOICE_CHAT_END, 60000);
	}

	@Override
	protected void broadcastHeadSet(int state) {
		switch (state) {
			// 耳机拔出
			case 0:
				findViewById(R.id.cb_speaker).setEnabled(true);
				break;
			// 耳机插上
			case 1:
				findViewById(R.id.cb_speaker).setEnabled(false);
				break;
			default:
				break;
		}
	}

	@Override
	protected void broadcastPhoneCallState(int state) {
		switch (state) {
			// 挂机
			case 0:
				nrtc.muteAudioStream(uid, false);
				nrtc.muteAudioStream(Long.parseLong(mSendEntity.getSNs()), false);
				break;
			// 响铃中
			case 1:
				if (!SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
					closeChat(false);
				}
				break;
			// 接听中
			case 2:
				nrtc.muteAudioStream(uid, true);
				nrtc.muteAudioStream(Long.parseLong(mSendEntity.getSNs()), true);
				break;
			default:
				if (!SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
					closeChat(false);
				}
				break;
		}
	}

	@Override
	protected void broadcastCloseVoiceChat(String channel, int type) {
		// Close broadcasts for other channels are ignored, so a stale broadcast cannot end this
		// call.
		if (!mChannelName.equals(channel)) {
			return;
		}
		// Type 1 records a refusal, type 2 records busy, and type 0 records a cancel for the
		// caller or a missed call for the callee. Any other type closes the call without storing a
		// record.
		if (type == 1) {
			// 拒绝接听
			MessageEntity messageEntity = initSendMessage(false);
			messageEntity.setSmsContent(getString(R.string.chat_refuse));
			addSendMessage(messageEntity);
			NormalUtil.showToast(mBaseActivity, R.string.chat_refuse);
		} else if (type == 0) {
			if (personType == PERSON_TYPE_SEND) {
				// 发送方取消
				MessageEntity messageEntity = initSendMessage(false);
				messageEntity.setSmsContent(getString(R.string.chat_cancel_success));
				addSendMessage(messageEntity);
				NormalUtil.showToast(mBaseActivity, R.string.chat_cancel_success);
			} else if (personType == PERSON_TYPE_RECEIVE) {
				// 未通话
				MessageEntity messageEntity = initReceiverMessage();
				messageEntity.setSmsContent(getString(R.string.chat_no_call));
				addSendMessage(messageEntity);
				NormalUtil.showToast(mBaseActivity, R.string.chat_no_call);
			}
		} else if (type == 2) {
			MessageEntity messageEntity = initSendMessage(false);
			messageEntity.setSmsContent(getString(R.string.chat_busy));
			addSendMessage(messageEntity);
			NormalUtil.showToast(mBaseActivity, R.string.chat_busy);
		}
		closeRtc();
		closeChat();
	}

	/**
	 * 刷新视图
	 */
	private void refreshViews() {
		// While the callee is still waiting, the second tool row is shown instead of the first. In
		// every other case the first row is shown.
		findViewById(R.id.rl_tools1).setVisibility((personType == PERSON_TYPE_RECEIVE && stateType == STATE_TYPE_WAIT) ? View.GONE : View.VISIBLE);
		findViewById(R.id.rl_tools2).setVisibility((personType == PERSON_TYPE_RECEIVE && stateType == STATE_TYPE_WAIT) ? View.VISIBLE : View.GONE);
		// While waiting, the progress bar and note are shown. The call time is hidden, and the
		// mute and speaker toggles are invisible but keep their layout space.
		findViewById(R.id.rl_voice_time).setVisibility(stateType == STATE_TYPE_WAIT ? View.GONE : View.VISIBLE);
		findViewById(R.id.pbr).setVisibility(stateType == STATE_TYPE_WAIT ? View.VISIBLE : View.GONE);
		findViewById(R.id.cb_quiet).setVisibility(stateType == STATE_TYPE_WAIT ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.cb_speaker).setVisibility(stateType == STATE_TYPE_WAIT ? View.INVISIBLE : View.VISIBLE);
		TextView noteTxt = findViewById(R.id.tv_note);
		noteTxt.setText(personType == PERSON_TYPE_RECEIVE ? R.string.chat_voice_note : R.string.chat_wait);
		noteTxt.setVisibility(stateType == STATE_TYPE_WAIT ? View.VISIBLE : View.GONE);

		// The start time is recorded when the call connects, not when the screen opens. Until then
		// it stays 0, and closeChat(boolean) reports a duration of 0.
		if (stateType == STATE_TYPE_SUCESS) {
			startChatTime = System.currentTimeMillis();
			mChronometer.start();
		}
	}

	/**
	 * 提交通话时长
	 */
	private void requestSubmitChatTime(int time) {
		// time is the call length in whole seconds, as worked out in closeChat(boolean).
		SumbitCallTalkTimeRequest request = new SumbitCallTalkTimeRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mChannelName, 9, time);
		SumbitCallTalkTimeResponse response = new SumbitCallTalkTimeResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.btn_answer: {
					// NormalUtil.isDoubleClick is checked first on each button so a quick second
					// tap cannot act twice.
					if (NormalUtil.isDoubleClick(R.id.btn_answer, System.currentTimeMillis())) {
						return;
					}
					// The 60 s ring timeout is replaced by a 30 s wait for the connection, which
					// ends through handleMessage if onCallEstablished never arrives.
					mHandler.removeMessages(MSG_VOICE_CHAT_END);
					startRtc();
					findViewById(R.id.pbr).setVisibility(View.GONE);
					TextView noteTxt = findViewById(R.id.tv_note);
					noteTxt.setText(R.string.chat_connection_wait);
					mHandler.sendEmptyMessageDelayed(MSG_VOICE_CHAT_END, 30000);
					break;
				}
				case R.id.btn_refuse: {
					if (NormalUtil.isDoubleClick(R.id.btn_refuse, System.currentTimeMillis())) {
						return;
					}
					// Before connecting, this cancels the call. It sends "#0" to the peer, stores
					// a local cancel note and closes without a duration record. After connecting,
					// closeChat(false) hangs up and records the call time.
					if (stateType == STATE_TYPE_WAIT) {
						closeRtc();
						MessageEntity messageEntity = initSendMessage(true);
						messageEntity.setSmsContent(mChannelName + "#0");
						sendTextMessage(messageEntity, false);
						MessageEntity messageEntity2 = initSendMessage(false);
						messageEntity2.setSmsContent(getString(R.string.chat_cancel_success));
						addSendMessage(messageEntity2);
						closeChat();
					} else if (stateType == STATE_TYPE_SUCESS) {
						closeChat(false);
					}

					break;
				}
				case R.id.btn_refuse_call: {//挂断电话
					if (NormalUtil.isDoubleClick(R.id.btn_refuse_call, System.currentTimeMillis())) {
						return;
					}

					// The callee's reject sends the channel name with "#1" to the peer. The local
					// note is stored as an incoming record from the peer.
					MessageEntity messageEntity = initSendMessage(true);
					messageEntity.setSmsContent(mChannelName + "#1");
					sendTextMessage(messageEntity, false);

					MessageEntity messageEntity2 = initReceiverMessage();
					messageEntity2.setSmsContent(getString(R.string.chat_refuse_success));
					addSendMessage(messageEntity2);

					closeRtc();
					closeChat();
					break;
				}
				case R.id.cb_quiet: {
					((CheckBox) findViewById(R.id.cb_quiet)).setChecked(!nrtc.audioStreamMuted(uid));
					nrtc.muteAudioStream(uid, !nrtc.audioStreamMuted(uid));
					break;
				}
				case R.id.cb_speaker: {
					((CheckBox) findViewById(R.id.cb_speaker)).setChecked(!nrtc.speakerEnabled());
					nrtc.setSpeaker(!nrtc.speakerEnabled());
					break;
				}

			}

		}
	};

	/**
	 * 开启RTC
	 */
	private void startRtc() {
		// The callee stops ringing when it joins (on answering). The caller keeps ringing until
		// the call connects.
		if (personType != PERSON_TYPE_SEND) {
			stopRing();
		}
		// Joins with the app key, the intent token, the shared channel name and the own uid.
		this.nrtc.joinChannel(Constants.NRTC_APP_KEY, token, mChannelName, uid, 1, false, 0);
	}

	/**
	 * 关闭RTC
	 */
	private void closeRtc() {
		stopRing();
		// Removing the pending timeout stops handleMessage from running its close path a second
		// time after the call has already ended.
		mHandler.removeMessages(MSG_VOICE_CHAT_END);
		mChronometer.stop();
		nrtc.leaveChannel();
		nrtc.dispose();
	}


	/**
	 * 计时器监听
	 */
	private Chronometer.OnChronometerTickListener mOnChronometerTickListener = new Chronometer.OnChronometerTickListener() {
		@Override
		public void onChronometerTick(Chronometer chronometer) {
			long current = System.currentTimeMillis();
			// Uses the elapsed milliseconds as a Date in UTC, so the format shows a duration, not
			// a clock time. For example, 125,000 ms gives "02:05" and 3,725,000 ms gives
			// "01:02:05".
			sdf = new SimpleDateFormat(current - startChatTime < 60 * 60 * 1000 ? "mm:ss" : "HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			mChronometer.setText(sdf.format(new Date(current - startChatTime)));
		}
	};

	/**
	 * 来电提示音
	 */
	private void startRing() {
		// The looping ring plays only when transient focus on the music stream is granted. If
		// focus is refused, no player is created and nothing plays.
		if (requestTheAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.ring);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}

	/**
	 * 关闭界面
	 */
	private void closeChat() {
		releaseTheAudioFocus();
		// Releases focus before finishing so other apps get audio back.
		finish();
	}

	/**
	 * 请求焦点
	 */
	private int requestTheAudioFocus() {
		// Devices below API level 8 are treated as refused, so no ring plays there.
		if (Build.VERSION.SDK_INT < 8) {
			return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		}
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mBaseActivity.getSystemService(Context.AUDIO_SERVICE);
		}
		return mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	/**
	 * 关闭焦点
	 */
	private void releaseTheAudioFocus() {
		if (mAudioManager != null) {
			// Passes a null listener, the same one used when focus was requested.
			mAudioManager.abandonAudioFocus(null);
		}
	}

	/**
	 * 关闭提示音
	 */
	private void stopRing() {
		// 未获得音频焦点时不会创建播放器
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}


	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			// The no-answer or no-connection timeout. Both roles send "#0" to the peer. The caller
			// stores a cancel note, and the callee stores a missed-call note as an incoming
			// record.
			case MSG_VOICE_CHAT_END: {
				if (personType == PERSON_TYPE_SEND) {
					MessageEntity messageEntity = initSendMessage(true);
					messageEntity.setSmsContent(mChannelName + "#0");
					sendTextMessage(messageEntity, false);
					MessageEntity messageEntity2 = initSendMessage(false);
					messageEntity2.setSmsContent(getString(R.string.chat_cancel_success));
					addSendMessage(messageEntity2);
				} else if (personType == PERSON_TYPE_RECEIVE) {
					MessageEntity messageEntity = initSendMessage(true);
					messageEntity.setSmsContent(mChannelName + "#0");
					sendTextMessage(messageEntity, false);
					MessageEntity messageEntity2 = initReceiverMessage();
					messageEntity2.setSmsContent(getString(R.string.chat_no_call));
					addSendMessage(messageEntity2);
				}

				closeRtc();
				closeChat();
				break;
			}
		}
	}

	/**
	 * Builds a record sent from this user to the peer. The batch number is the current time in
	 * milliseconds. With flag true the status is left at its default, which is used for the
	 * message sent to the server. With flag false the status is set to 0, which is used for
	 * records stored locally.
	 */
	private MessageEntity initSendMessage(boolean flag) {
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		messageEntity.setBatchNumber(System.currentTimeMillis());
		messageEntity.setSenderSN(GlobalManager.getSN(mBaseActivity));
		messageEntity.setRecObject(mSendEntity.getSNs());
		messageEntity.setRecObjectName(mSendEntity.getNames());
		messageEntity.setMsgType(MessageEntity.MSG_TYPE_VOICE_CHAT);
		if (!flag) messageEntity.setMsgStatus(0);
		return messageEntity;
	}

	/**
	 * Builds a record that looks like a message from the peer to this user, with status 0 and send
	 * false. The callee uses it for its own local notes.
	 */
	private MessageEntity initReceiverMessage() {
		MessageEntity messageEntity = new MessageEntity();
		messageEntity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		messageEntity.setBatchNumber(System.currentTimeMillis());
		messageEntity.setSenderSN(mSendEntity.getSNs());
		messageEntity.setSenderName(mSendEntity.getNames());
		messageEntity.setRecObject(mSendEntity.getSNs());
		messageEntity.setRecObjectName(mSendEntity.getNames());
		messageEntity.setReceiverSN(GlobalManager.getSN(mBaseActivity));
		messageEntity.setReceiverName(GlobalManager.getRealName(mBaseActivity));
		messageEntity.setMsgStatus(0);
		messageEntity.setMsgType(MessageEntity.MSG_TYPE_VOICE_CHAT);
		messageEntity.setSend(false);
		return messageEntity;
	}

	private void sendTextMessage(MessageEntity messageEntity, boolean hasHead) {
		SendMessageRequest request = new SendMessageRequest(MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), messageEntity, hasHead);
		// The try count is reset before the request is made, and the same entity is given to the
		// response handler.
		messageEntity.setTryCount(0);
		SendMessageResponse response = new SendMessageResponse(messageEntity);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 插入数据库，更新列表
	 */
	private void addSendMessage(MessageEntity messageEntity) {
		// Inserts the record into the message table and updates the last-message summary on a
		// separate task. It then broadcasts the entity so open chat lists can refresh.
		MessageSet.insertMessage(mBaseActivity, messageEntity);
		new UpdateLastMessageTask(mBaseActivity, messageEntity).start();
		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_REFRESH_SEND_MSG));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, messageEntity);
		mBaseActivity.sendBroadcast(intent);
	}

	@Override
	public void onJoinedChannel(long uid, String channelName, String extra) {

	}

	@Override
	public void onCallEstablished() {
		// The call has connected. The pending timeout and the ring stop, and refreshViews then
		// switches the layout and starts the timer.
		mHandler.removeMessages(MSG_VOICE_CHAT_END);
		stopRing();
		stateType = STATE_TYPE_SUCESS;
		refreshViews();
	}


	/**
	 * @method 通话结束， 并显示提示信息
	 */
	private void closeChat(boolean isOverTime) {
		closeRtc();

		// Duration is in whole seconds, and 0 if the call never connected. Below one hour it is
		// formatted as mm:ss, for example 125 s gives "02:05". From one hour up it is hh:mm:ss,
		// for example 3725 s gives hour 1, so "01:02:05".
		int duration = startChatTime == 0 ? 0 : (int) (System.currentTimeMillis() - startChatTime) / 1000;
		int hour = duration / 3600;
		String dur = "";
		if (String.valueOf(hour).equals("0")) {
			dur = String.format("%02d", duration / 60) + ":" + String.format("%02d", duration % 60);
		} else {
			dur = String.format("%02d", hour) + ":" + String.format("%02d", duration % 3600 / 60) + ":" + String.format("%02d", duration % 60);
		}

		// The call-time record is stored with the same sender and receiver layout as the other
		// notes for this role.
		if (personType == PERSON_TYPE_SEND) {
			MessageEntity messageEntity = initSendMessage(false);
			messageEntity.setSmsContent(getString(R.string.chat_time, dur));
			addSendMessage(messageEntity);
		} else if (personType == PERSON_TYPE_RECEIVE) {
			MessageEntity messageEntity = initReceiverMessage();
			messageEntity.setSmsContent(getString(R.string.chat_time, dur));
			addSendMessage(messageEntity);
		}

		// Engine errors end the call with the overtime toast; peer departure and phone
		// interruptions end it with the normal end toast.
		if (isOverTime) {
			NormalUtil.showToast(mBaseActivity, R.string.chat_overtime);
		} else {
			NormalUtil.showToast(mBaseActivity, R.string.chat_end);
		}
		requestSubmitChatTime(duration);
		closeChat();
	}

	@Override
	public void onLeftChannel(SessionStats sessionStats) {

	}

	@Override
	public void onUserJoined(long uid) {

	}

	@Override
	public void onUserLeft(long uid, int event) {//用户离开房间
		// The peer leaving the channel ends the call here and records its duration.
		closeChat(false);
	}

	@Override
	public void onError(int error, int event) {//报错监听
		// Any engine error ends the call. The duration is still recorded and the overtime toast is
		// shown.
		closeChat(true);
	}

	/**
	 * ********** 基本没用的Callback ***************
	 */
	@Override
	public void onConnectionTypeChanged(int i, int i1) {

	}

	@Override
	public void onNetworkQuality(long l, int i) {

	}

	@Override
	public void onUserMuteAudio(long l, boolean b) {

	}

	@Override
	public void onFirstVideoFrameAvailable(long l) {

	}

	@Override
	public void onRecordEnd(String[] strings, int i) {

	}

	@Override
	public void onVideoFpsReported(long l, int i) {

	}

	@Override
	public void onTakeSnapshotResult(long l, boolean b, String s) {

	}

	@Override
	public void onUserMuteVideo(long l, boolean b) {

	}

	@Override
	public void onUserChangeMode(long l, int i) {

	}

	@Override
	public void onDeviceEvent(long l, int i, String s) {

	}

	@Override
	public void onUserRecordStatusChange(long l, boolean b) {

	}
}
