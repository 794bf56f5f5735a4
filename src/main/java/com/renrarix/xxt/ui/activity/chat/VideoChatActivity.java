/*
 * Runs a one-to-one video call on the NRtc engine, either as the caller (send) or the callee
 * (receive). onCreate creates the engine, reads the intent extras, builds the views, starts the
 * ring and posts a 60-second timeout. The caller joins the channel at once; the callee joins only
 * after pressing answer. onCallEstablished switches to the success state and shows the local
 * video, and onUserJoined shows the remote video. Hang-up, refusal, timeout, close broadcasts,
 * errors and the peer leaving all end in closeRtc and/or closeChat. Most of these paths also write
 * a local call-record message, and some send a signalling text to the peer.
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
import android.telephony.TelephonyManager;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.LinearLayout;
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

public class VideoChatActivity extends BaseActivity implements NRtcCallback {
	/**
	 * Starts at WAIT and is set to SUCESS only in onCallEstablished; refreshViews and the hang-up
	 * button both branch on it.
	 */
	private int stateType = STATE_TYPE_WAIT;
	public static final int STATE_TYPE_WAIT = 1;
	public static final int STATE_TYPE_SUCESS = 2;

	private NRtc nrtc;
	private LinearLayout smallPreview;
	private LinearLayout largePreview;
	private SurfaceView selfRender;
	private SurfaceView remoteRender;
	private String token = "";
	/**
	 * Local user's SN parsed as a long; used as the NRtc user id for local audio and video.
	 */
	private long uid;
	/**
	 * Remote uid currently shown in the large preview, 0 when none; lets onUserJoined skip repeat
	 * joins of the same user.
	 */
	private long remoteId;
	private MediaPlayer mediaPlayer;
	private AudioManager mAudioManager;
	/**
	 * Stays 0 until the call is established; closeChat treats 0 as a duration of zero seconds.
	 */
	private long startChatTime;
	private Chronometer mChronometer;
	private SimpleDateFormat sdf;
	
	private HeadsetPlugReceiver headsetPlugReceiver;
	
	private PowerManager.WakeLock mWakelock;

	public static final String PERSON_TYPE = "person_type";
	public static final String EXTRA_TOKEN = "extra_token";
	public static final String EXTRA_SEND = "extra_send";
	public static final String EXTRA_CHANNEL = "extra_channel";
	public static final String EXTRA_BATCHNUMBER = "extra_batchnumber";

	public static final int PERSON_TYPE_SEND = 1;
	public static final int PERSON_TYPE_RECEIVE = 2;

	/**
	 * Timeout message: posted for 60 seconds at start, replaced by a 30-second one after
	 * answering, and removed once the call connects or closes.
	 */
	public static final int MSG_VIDEO_CHAT_END = 1;

	// 会议基础信息
	private String mChannelName = "";
	/**
	 * Caller combines this with its own SN to build the channel name.
	 */
	private String batchNumber = "";
	private SendEntity mSendEntity;
	private int personType;
	protected NormalHandler<HandlerCallback> mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//申请录音权限
		PermissionManager.choseRecord(VideoChatActivity.this);
		setContentView(R.layout.activity_video_chat);
		Window window = getWindow();
		window.getAttributes().flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
		// addFlags pushes these flags to the window so the call screen wakes the device, shows
		// over the lock screen and keeps the display on.
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Created here, acquired in onResume and released in onPause/onDestroy; the isHeld checks
		// keep acquire and release paired, since wake locks are reference-counted by default.
		mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "VideoChat");
		 
		createNRtc();
		// initDatas must run before initViews, because initViews uses mHandler and mSendEntity and
		// startRtc needs the token and channel name.
		initDatas();
		initViews();
		// Only the caller joins right away; the callee joins from the answer button.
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
		// Pairs with registerHeadsetPlugReceiver at the end of onCreate.
		unregisterReceiver(headsetPlugReceiver);
	}

	@Override
	public void onBackPressed() {
		// back key is ignored during a call
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new HeadsetPlugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, filter);
	}

	private void createNRtc() {
		// Exceptions are printed and swallowed, and the method calls itself again until
		// NRtc.create returns an engine, so it returns only with nrtc set.
		try {
			nrtc = NRtc.create(this, this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (nrtc == null) {
			createNRtc();
		}
	}

	private void initDatas() {
		mSendEntity = (SendEntity) getIntent().getSerializableExtra(EXTRA_SEND);
		// A missing extra makes this side the caller.
		personType = getIntent().getIntExtra(PERSON_TYPE, PERSON_TYPE_SEND);
		// A non-numeric SN throws NumberFormatException here and aborts onCreate.
		uid = Long.parseLong(GlobalManager.getSN(mBaseActivity));
		token = getIntent().getStringExtra(EXTRA_TOKEN);
		batchNumber = getIntent().getStringExtra(EXTRA_BATCHNUMBER);
		if (personType == PERSON_TYPE_SEND) {
			// For example, SN "1001" and batch number "17" give the channel "100117"; the callee
			// receives this string in EXTRA_CHANNEL.
			mChannelName = GlobalManager.getSN(mBaseActivity) + batchNumber;
		} else {
			mChannelName = getIntent().getStringExtra(EXTRA_CHANNEL);
		}
		mHandler = new NormalHandler<HandlerCallback>(this);
	}

	private void initViews() {
		findViewById(R.id.ib_refuse).setOnClickListener(mOnClickListener);
		findViewById(R.id.cb_speaker).setOnClickListener(mOnClickListener);
		findViewById(R.id.cb_quiet).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_camera).setOnClickListener(mOnClickListener);
		findViewById(R.id.cb_camera).setOnClickListener(mOnClickListener);
		smallPreview = findViewById(R.id.small_size_preview);
		largePreview = findViewById(R.id.large_size_preview);
		mChronometer = findViewById(R.id.chronometer);
		mChronometer.setOnChronometerTickListener(mOnChronometerTickListener);
		startRing();
		refreshViews();
		// Clears any stale timeout, then gives the call 60 seconds to connect before handleMessage
		// ends it.
		mHandler.removeMessages(MSG_VIDEO_CHAT_END);
		mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CHAT_END, 60000);
	}

	@Override
	protected void broadcastHeadSet(int type) {
		// Type 1 disables the speaker toggle and type 0 re-enables it; other values leave it
		// unchanged.
		switch (type) {
		case 0:
			findViewById(R.id.cb_speaker).setEnabled(true);
			break;
		case 1:
			findViewById(R.id.cb_speaker).setEnabled(false);
			break;
		}
	}

	@Override
	protected void broadcastPhoneCallState(int state) {
		// Off-hook mutes local audio, the peer's audio and local video; idle unmutes them. Ringing
		// and any other state end the call unless the device is on Wi-Fi.
		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:// 响铃
			if (!SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
				closeChat(false);
			}
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// 接听
			nrtc.muteAudioStream(uid, true);
			// The peer's SNs string is parsed as a single long id, so it must hold exactly one
			// number.
			nrtc.muteAudioStream(Long.parseLong(mSendEntity.getSNs()), true);
			nrtc.muteVideoStream(uid, true);
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			nrtc.muteAudioStream(uid, false);
			nrtc.muteAudioStream(Long.parseLong(mSendEntity.getSNs()), false);
			nrtc.muteVideoStream(uid, false);
			break;
		default:
			if (!SystemInfoUtil.isWifiNetWork(mBaseActivity)) {
				closeChat(false);
			}
			break;
		}
	}

	@Override
	protected void broadcastCloseVoiceChat(String channelName, int videoType) {
		// Close broadcasts for any other channel are ignored.
		if (!mChannelName.equals(channelName)) {
			return;
		}
		MessageEntity message = null;
		// videoType 1 records a refusal and 2 records busy. For 0, the caller records a cancel and
		// the callee a missed call. Any other value writes no record but still closes.
		if (videoType == 1) {
			message = initSendMessage(false);
			message.setSmsContent(getString(R.string.chat_refuse));
			addSendMessage(message);
			NormalUtil.showToast(mBaseActivity, R.string.chat_refuse);
		} else if (videoType == 0) {
			if (personType == PERSON_TYPE_SEND) {
				message = initSendMessage(false);
				message.setSmsContent(getString(R.string.chat_cancel_success));
				addSendMessage(message);
				NormalUtil.showToast(mBaseActivity, R.string.chat_cancel_success);
			} else if (personType == PERSON_TYPE_RECEIVE) {
				message = initReceiverMessage();
				message.setSmsContent(getString(R.string.chat_no_call));
				addSendMessage(message);
				NormalUtil.showToast(mBaseActivity, R.string.chat_no_call);
			}
		} else if (videoType == 2) {
			message = initSendMessage(false);
			message.setSmsContent(getString(R.string.chat_busy));
			addSendMessage(message);
			NormalUtil.showToast(mBaseActivity, R.string.chat_busy);
		}
		// No duration is submitted on this path, unlike closeChat(boolean).
		closeRtc();
		closeChat();
	}

	private void refreshViews() {
		// While waiting, the timer is removed and the camera and mute toggles are INVISIBLE, so
		// they keep their layout space. The callee sees the wait panel instead of the chat panel.
		findViewById(R.id.rl_video_time).setVisibility((stateType == STATE_TYPE_WAIT) ? View.GONE : View.VISIBLE);
		findViewById(R.id.cb_camera).setVisibility((stateType == STATE_TYPE_WAIT) ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.cb_quiet).setVisibility((stateType == STATE_TYPE_WAIT) ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.rl_chat).setVisibility((stateType == STATE_TYPE_WAIT && personType == PERSON_TYPE_RECEIVE) ? View.GONE : View.VISIBLE);
		findViewById(R.id.rl_wait).setVisibility((stateType == STATE_TYPE_WAIT && personType == PERSON_TYPE_RECEIVE) ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_answer).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_refuse_call).setOnClickListener(mOnClickListener);
		findViewById(R.id.tv_note).setVisibility((stateType == STATE_TYPE_WAIT) ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.tv_name)).setText(mSendEntity.getNames());
		((TextView) findViewById(R.id.tv_wait_name)).setText(mSendEntity.getNames());
		// Runs when onCallEstablished calls refreshViews, stamping the start time that the tick
		// listener and closeChat measure from.
		if (stateType == STATE_TYPE_SUCESS) {
			startChatTime = System.currentTimeMillis();
			mChronometer.start();
		}
		DynamicImageView divAvatar = findViewById(R.id.div_avatar);
		divAvatar.setDefaultSrcResId(XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.bg_avatar_big_kid : R.drawable.bg_avatar_big);
		String avatarUrl = XxtUtil.getAvatarUrl(this, mSendEntity.getSNs(), true);
		addBroadcastView(divAvatar);
		divAvatar.setReload(true);
		divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		divAvatar.requestImage(avatarUrl);
		CheckBox cb_speaker = findViewById(R.id.cb_speaker);
		cb_speaker.setVisibility((stateType == STATE_TYPE_WAIT) ? View.INVISIBLE : View.VISIBLE);
		// The speaker toggle is forced checked on every refresh.
		cb_speaker.setChecked(true);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			MessageEntity message = null;
			switch (v.getId()) {
			case R.id.btn_answer:
				 // Double-click guard so a quick second tap does not join the channel twice.
				 if (NormalUtil.isDoubleClick(R.id.btn_answer, System.currentTimeMillis())) {
						return;
				 }
				// Swaps the 60-second ring timeout for a 30-second connection timeout.
				mHandler.removeMessages(MSG_VIDEO_CHAT_END);
				startRtc();
				findViewById(R.id.pbr).setVisibility(View.GONE);
				((TextView)findViewById(R.id.tv_note2)).setText(R.string.chat_connection_wait);
				mHandler.sendEmptyMessageDelayed(MSG_VIDEO_CHAT_END, 30000);
				break;
			case R.id.btn_refuse_call:
				 if (NormalUtil.isDoubleClick(R.id.btn_refuse_call, System.currentTimeMillis())) {
						return;
				 }
				message = initSendMessage(true);
				// The channel name plus "#1" is sent to the peer; the timeout and cancel paths
				// send "#0" instead.
				message.setSmsContent(mChannelName + "#1");
				sendTextMessage(message, false);
				message = initReceiverMessage();
				message.setSmsContent(getString(R.string.chat_refuse_success));
				addSendMessage(message);
				closeRtc();
				closeChat();
				break;
			case R.id.cb_speaker:
				((CheckBox) findViewById(R.id.cb_speaker)).setChecked(!nrtc.speakerEnabled());
				nrtc.setSpeaker(!nrtc.speakerEnabled());
				break;
			case R.id.cb_quiet:
				((CheckBox) findViewById(R.id.cb_quiet)).setChecked(!nrtc.audioStreamMuted(uid));
				nrtc.muteAudioStream(uid, !nrtc.audioStreamMuted(uid));
				break;
			case R.id.ib_camera:
				nrtc.switchCamera();
				break;
			case R.id.cb_camera:
				((CheckBox) findViewById(R.id.cb_camera)).setChecked(!nrtc.videoStreamMuted(uid));
				nrtc.muteVideoStream(uid, !nrtc.videoStreamMuted(uid));
				// Hides the local preview while local video is muted.
				smallPreview.setVisibility(nrtc.videoStreamMuted(uid) ? View.GONE : View.VISIBLE);
				break;
			case R.id.ib_refuse:
				 if (NormalUtil.isDoubleClick(R.id.ib_refuse, System.currentTimeMillis())) {
						return;
				 }
				int time = 0;
				// Converts the chronometer text to seconds, for example "01:05" gives 65 and
				// "1:02:03" gives 3723.
				String str_time = mChronometer.getText().toString();
				String[] strs = str_time.split(":");
				if (strs.length < 3) {
					time = Integer.parseInt(strs[0]) * 60 + Integer.parseInt(strs[1]);
				} else {
					time = Integer.parseInt(strs[0]) * 3600 + Integer.parseInt(strs[1]) * 60 + Integer.parseInt(strs[2]);
				}
				// While waiting, hang-up submits the time, tears down, sends "#0" to the peer and
				// records a cancel. When connected, closeChat(false) measures the duration itself.
				if (stateType == STATE_TYPE_WAIT) {
					requestSubmitChatTime(time);
					closeRtc();
					message = initSendMessage(true);
					message.setSmsContent(mChannelName + "#0");
					sendTextMessage(message, false);
					message = initSendMessage(false);
					message.setSmsContent(getString(R.string.chat_cancel_success));
					addSendMessage(message);
					closeChat();
				} else if (stateType == STATE_TYPE_SUCESS) {
					closeChat(false);
				}
				break;
			}
		}
	};

	private void requestSubmitChatTime(int time) {
		// Submits the channel name and the duration in seconds through HttpManager.
		SumbitCallTalkTimeRequest request = new SumbitCallTalkTimeRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mChannelName, 9, time);
		SumbitCallTalkTimeResponse response = new SumbitCallTalkTimeResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private Chronometer.OnChronometerTickListener mOnChronometerTickListener = new Chronometer.OnChronometerTickListener() {

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			long currentTimeMillis = System.currentTimeMillis();
			// Elapsed milliseconds are formatted as a date in UTC, so the epoch offset adds
			// nothing. For example, 65,000 ms shows "01:05", and from 3,600,000 ms on the format
			// switches to HH:mm:ss.
			long currentChatTime = currentTimeMillis - startChatTime;
			sdf = new SimpleDateFormat(currentChatTime < 3600000 ? "mm:ss" : "HH:mm:ss");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			mChronometer.setText(sdf.format(new Date(currentChatTime)));
		}
	};

	private void startRtc() {
		// The callee stops ringing on answer; the caller keeps ringing until onCallEstablished.
		if (personType != PERSON_TYPE_SEND) {
			stopRing();
		}
		nrtc.joinChannel(Constants.NRTC_APP_KEY, token, mChannelName, uid, 2, false, 0);
	}

	private void closeRtc() {
		// Stops the ring, drops the timeout and the timer, then leaves the channel and disposes
		// the engine.
		stopRing();
		mHandler.removeMessages(MSG_VIDEO_CHAT_END);
		mChronometer.stop();
		nrtc.leaveChannel();
		nrtc.dispose();
	}

	private void startRing() {
		// The ring plays only when focus is granted; otherwise mediaPlayer stays null, which
		// stopRing tolerates.
		if (requestTheAudioFocus() == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			mediaPlayer = MediaPlayer.create(getBaseContext(), R.raw.ring);
			mediaPlayer.setLooping(true);
			mediaPlayer.start();
		}
	}

	private int requestTheAudioFocus() {
		// Below API 8 it reports 0, which is AUDIOFOCUS_REQUEST_FAILED, so no ring is played.
		if (Build.VERSION.SDK_INT < 8) {
			return 0;
		}
		if (mAudioManager == null) {
			mAudioManager = (AudioManager) mBaseActivity.getSystemService(Context.AUDIO_SERVICE);
		}
		// Transient focus on the music stream with a null listener, matching the null passed to
		// abandonAudioFocus.
		return mAudioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}

	private void releaseTheAudioFocus() {
		if (mAudioManager != null) {
			mAudioManager.abandonAudioFocus(null);
		}
	}

	private void stopRing() {
		// the ring is only created when audio focus was granted
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			// Nulling the player makes stopRing safe to repeat from closeRtc, onCallEstablished
			// and onLeftChannel.
			mediaPlayer = null;
		}
	}

	private void closeChat() {
		// Only releases focus and finishes; no record is written and no duration is submitted
		// here.
		releaseTheAudioFocus();
		finish();
	}

	@Override
	public void onJoinedChannel(long channelId, String channelName, String event) {

	}

	@Override
	public void onLeftChannel(SessionStats stats) {
		// Only cleans up and finishes; no call-record message is written.
		stopRing();
		mHandler.removeMessages(MSG_VIDEO_CHAT_END);
		closeChat();
	}

	@Override
	public void onError(int code, int rtcError) {
		// Passes true so the overtime toast is shown instead of the normal end toast.
		closeChat(true);
	}

	@Override
	public void onCallEstablished() {
		// Cancels the timeout and ring, switches to the success state, then puts the local render
		// into the small preview.
		mHandler.removeMessages(MSG_VIDEO_CHAT_END);
		stopRing();
		stateType = STATE_TYPE_SUCESS;
		refreshViews();
		selfRender = nrtc.getSurfaceRender(uid);
		smallPreview.removeAllViews();
		smallPreview.addView(selfRender);
		// These z-order settings draw the local surface above the remote one in the large preview.
		selfRender.setZOrderMediaOverlay(true);
		selfRender.setZOrderOnTop(true);
		// The tag keeps the container so it can be found from the render later, as onUserLeft does
		// for the remote render.
		selfRender.setTag(smallPreview);
	}

	@Override
	public void onConnectionTypeChanged(int localType, int remoteType) {

	}

	@Override
	public void onUserJoined(long uid) {
		// A repeat join for the uid already shown is ignored.
		if (remoteId == uid) {
			return;
		}
		remoteRender = nrtc.getSurfaceRender(uid);
		remoteId = uid;
		largePreview.removeAllViews();
		largePreview.addView(remoteRender);
		remoteRender.setZOrderOnTop(false);
		remoteRender.setZOrderMediaOverlay(false);
		remoteRender.setTag(largePreview);
	}

	@Override
	public void onUserLeft(long uid, int leftType) {
		remoteId = 0;
		// Clears the container found through the render's tag, then ends the call with the normal
		// end toast.
		LinearLayout viewGroup = (LinearLayout) remoteRender.getTag();
		if (viewGroup != null) {
			viewGroup.removeAllViews();
		}
		closeChat(false);
	}

	@Override
	public void onUserMuteAudio(long uid, boolean muted) {

	}

	@Override
	public void onUserMuteVideo(long uid, boolean muted) {

	}

	@Override
	public void onUserChangeMode(long uid, int videoMode) {

	}

	@Override
	public void onUserRecordStatusChange(long uid, boolean recording) {

	}

	@Override
	public void onTakeSnapshotResult(long uid, boolean success, String filePath) {

	}

	@Override
	public void onRecordEnd(String[] paths, int reason) {

	}

	@Override
	public void onNetworkQuality(long uid, int quality) {

	}

	@Override
	public void onDeviceEvent(long event, int code, String desc) {

	}

	@Override
	public void onFirstVideoFrameAvailable(long uid) {

	}

	@Override
	public void onVideoFpsReported(long uid, int fps) {

	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Both roles send "#0" to the peer; the caller records a cancel and the callee records a
		// missed call. Then the activity tears down and finishes.
		case MSG_VIDEO_CHAT_END:
			MessageEntity message = null;
			if (personType == PERSON_TYPE_SEND) {
				message = initSendMessage(true);
				message.setSmsContent(mChannelName + "#0");
				sendTextMessage(message, false);
				message = initSendMessage(false);
				message.setSmsContent(getString(R.string.chat_cancel_success));
				addSendMessage(message);
			} else if (personType == PERSON_TYPE_RECEIVE) {
				message = initSendMessage(true);
				message.setSmsContent(mChannelName + "#0");
				sendTextMessage(message, false);
				message = initReceiverMessage();
				message.setSmsContent(getString(R.string.chat_no_call));
				addSendMessage(message);
			}
			closeRtc();
			closeChat();
			break;
		}
	}

	/**
	 * Builds a record with this user as sender and the peer as recipient, and the current millis
	 * as batch number. With isCall true it is sent to the peer through sendTextMessage; with false
	 * it gets status 0 and is only stored locally.
	 */
	private MessageEntity initSendMessage(final boolean isCall) {
		MessageEntity entity = new MessageEntity();
		entity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		entity.setBatchNumber(System.currentTimeMillis());
		entity.setSenderSN(GlobalManager.getSN(mBaseActivity));
		entity.setRecObject(mSendEntity.getSNs());
		entity.setRecObjectName(mSendEntity.getNames());
		entity.setMsgType(MessageEntity.MSG_TYPE_VIDEO_CHAT);
		if (!isCall) {
			entity.setMsgStatus(0);
		}
		return entity;
	}

	/**
	 * Builds a record as if sent by the peer to this user, marked as not sent with status 0; it is
	 * only stored locally.
	 */
	private MessageEntity initReceiverMessage() {
		MessageEntity entity = new MessageEntity();
		entity.setAccountSn(GlobalManager.getSN(mBaseActivity));
		entity.setBatchNumber(System.currentTimeMillis());
		entity.setSenderSN(mSendEntity.getSNs());
		entity.setSenderName(mSendEntity.getNames());
		entity.setRecObject(mSendEntity.getSNs());
		entity.setRecObjectName(mSendEntity.getNames());
		entity.setReceiverSN(GlobalManager.getSN(mBaseActivity));
		entity.setReceiverName(GlobalManager.getRealName(mBaseActivity));
		entity.setMsgStatus(0);
		entity.setMsgType(MessageEntity.MSG_TYPE_VIDEO_CHAT);
		entity.setSend(false);
		return entity;
	}

	private void sendTextMessage(final MessageEntity message, boolean isRefresh) {
		SendMessageRequest request = new SendMessageRequest(MessageResultEntity.class, GlobalManager.getToken(mBaseActivity), message, isRefresh);
		// Resets the try count before SendMessageResponse takes the message.
		message.setTryCount(0);
		SendMessageResponse response = new SendMessageResponse(message);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void addSendMessage(MessageEntity message) {
		// Stores the record, updates the last-message summary on a background task, then
		// broadcasts it so chat screens can refresh.
		MessageSet.insertMessage(mBaseActivity, message);// 插入消息
		new UpdateLastMessageTask(mBaseActivity, message).start();// 更新最后一条消息

		Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_REFRESH_SEND_MSG));
		intent.putExtra(BroadcastManager.EXTRA_OBJECT, message);
		mBaseActivity.sendBroadcast(intent);
	}

	private void closeChat(boolean isShowHelp) {
		closeRtc();
		// Duration in whole seconds, 0 when the call never connected.
		int time = (startChatTime == 0) ? 0 : (((int) (System.currentTimeMillis() - startChatTime)) / 1000);
		String str_time;
		int hour = time / 3600;
		// With zero hours the time is mm:ss, for example 65 gives "01:05". Otherwise it is
		// HH:mm:ss, for example 3725 gives "01:02:05".
		if (String.valueOf(hour).equals("0")) {
			int minute = time / 60;
			int second = time % 60;
			str_time = String.format("%02d", minute) + ":" + String.format("%02d", second);
		} else {
			int minute = (time % 3600) / 60;
			int second = time % 60;
			str_time = String.format("%02d", hour) + ":" + String.format("%02d", minute) + ":" + String.format("%02d", second);
		}
		MessageEntity message = null;
		if (personType == PERSON_TYPE_SEND) {
			message = initSendMessage(false);
			message.setSmsContent(getString(R.string.chat_time, str_time));
			addSendMessage(message);
		} else if (personType == PERSON_TYPE_RECEIVE) {
			message = initReceiverMessage();
			message.setSmsContent(getString(R.string.chat_time, str_time));
			addSendMessage(message);
		}
		// isShowHelp picks the overtime toast over the normal end toast.
		if (isShowHelp) {
			NormalUtil.showToast(mBaseActivity, R.string.chat_overtime);
		} else {
			NormalUtil.showToast(mBaseActivity, R.string.chat_end);
		}
		// Submits the same seconds value that the record shows, then releases focus and finishes.
		requestSubmitChatTime(time);
		closeChat();
	}
}
