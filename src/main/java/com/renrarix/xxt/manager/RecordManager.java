/*
 * Drives hold-to-record voice messages. A RecordButton reports numbered states to
 * onRecordStatusChanged, which starts and stops RecordMachine, swaps the overlay views, and moves
 * mStatus from STOP through PREPARE to RECORDING. Timing comes from delayed messages on mHandler
 * that handleMessage processes: a one-second prepare delay, a 300 ms voice-level loop and a
 * countdown that ends recording at 60 seconds. A finished file either opens the audition panel or
 * goes straight to the Activity's sendRecord. The Activity must implement RecordCallBack, and its
 * layout must contain every view id looked up here.
 */
package com.renrarix.xxt.manager;

import android.app.Activity;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
import com.renrarix.xxt.util.manager.MediaPlayerMachine;
import com.renrarix.xxt.util.manager.RecordMachine;
import com.renrarix.xxt.util.ui.widget.AudioPlayButton;
import com.renrarix.xxt.util.ui.widget.RecordButton;

/** 
 * 录音管理类
 */

public class RecordManager implements RecordButton.OnRecordStatusChangedListener, HandlerCallback
{

	/**
	 * Message codes for mHandler; clearMessages removes all four, so any new timed message needs
	 * adding there too.
	 */
	private static final int MSG_RECORD_PREPARE_COMPLETE = 1;

	private static final int MSG_RECORD_START_COUNT_DOWN = 2;

	private static final int MSG_RECORD_VOICE_REFRESH = 3;

	private static final int MSG_RECORD_INVISIABLE = 4;

	// 录音停止
	private static final int STATUS_STOP = 1;

	// 录音准备阶段
	private static final int STATUS_PREPARE = 2;

	// 录音中
	private static final int STATUS_RECORDING = 3;

	private Activity mActivity;

	private NormalHandler<HandlerCallback> mHandler;

	private int mStatus = STATUS_STOP;

	/**
	 * Set by state 3 and cleared by states 1, 2 and 4. When the prepare delay ends it picks the
	 * overlay shown; when the countdown ends it picks cancel (4) or finish (5).
	 */
	private boolean mOutSide;

	private boolean mNeedAudition = true;

	private String mFilename;

	/**
	 * Whole seconds recorded, set when a recording finishes and passed to sendRecord both directly
	 * and from the audition send button.
	 */
	private int mDuring;

	private long mStartTimestamp;

	public interface RecordCallBack
	{
		public abstract void sendRecord(String filename, int during);
	}

	public RecordManager(Activity activity)
	{

		mActivity = activity;

		// The handler dispatches back into handleMessage on this instance; registering with
		// rb_record makes this object receive every button state.
		mHandler = new NormalHandler<HandlerCallback>(this);
		((RecordButton) mActivity.findViewById(R.id.rb_record))
				.setOnRecordStatusChangedListener(this);

		mActivity.findViewById(R.id.rl_audition).setOnClickListener(
				mOnClickListener);
		mActivity.findViewById(R.id.btn_audition_send).setOnClickListener(
				mOnClickListener);
		mActivity.findViewById(R.id.btn_audition_cancel).setOnClickListener(
				mOnClickListener);

		AudioPlayButton playButton = (AudioPlayButton) mActivity
				.findViewById(R.id.apb_audition);
		playButton.setDefaultPlayResId(R.drawable.ic_audition);
		playButton.setPlayResId1(R.drawable.ic_audition_1);
		playButton.setPlayResId2(R.drawable.ic_audition_2);
		playButton.setPlayResId3(R.drawable.ic_audition_3);
		playButton.setOnClickListener(mOnClickListener);
	}

	public void setNeedAudition(boolean isNeed)
	{
		mNeedAudition = isNeed;
	}

	@Override
	public void onRecordStatusChanged(int status)
	{
		View pbRecord = mActivity.findViewById(R.id.pb_record);
		View recordInfoLayout = mActivity.findViewById(R.id.rl_record_info);
		ImageView warningImageView = (ImageView) mActivity
				.findViewById(R.id.iv_record_warning);
		View recordProgressLayout = mActivity
				.findViewById(R.id.ll_record_progress);
		TextView promptTextView = (TextView) mActivity
				.findViewById(R.id.tv_record_prompt);

		View recordStatusLayout = mActivity.findViewById(R.id.rl_record_status);

		switch (status)
		{
		case 1:
			mOutSide = false;
			// A pending hide left by an earlier too-short attempt would otherwise blank this new
			// recording's overlay.
			mHandler.removeMessages(MSG_RECORD_INVISIABLE);
			String audioFilename = null;
			try
			{
				// Named by current epoch milliseconds, so each press writes a separate .amr file.
				audioFilename = AppInfoUtil.getAppFilePath(mActivity)
						+ "/renrarix/xxt/audio/record/" + System.currentTimeMillis()
						+ ".amr";
				mFilename = audioFilename;
				RecordMachine.startRecording(audioFilename);
			}
			catch (Exception e)
			{
				// On a start failure mStatus returns to STOP and the button is reset, so the later
				// states 2 to 5 return early.
				e.printStackTrace();
				RecordButton recordButton = (RecordButton) mActivity
						.findViewById(R.id.rb_record);
				mStatus = STATUS_STOP;
				recordButton.stopRecord();
				recordStatusLayout.setVisibility(View.INVISIBLE);
				return;
			}
			mStatus = STATUS_PREPARE;
			recordStatusLayout.setVisibility(View.VISIBLE);
			pbRecord.setVisibility(View.VISIBLE);
			recordInfoLayout.setVisibility(View.GONE);
			promptTextView.setVisibility(View.GONE);

			mStartTimestamp = System.currentTimeMillis();

			// After one second handleMessage switches to RECORDING; a release before then takes
			// the too-short branch of state 5.
			mHandler.sendEmptyMessageDelayed(MSG_RECORD_PREPARE_COMPLETE, 1000);

			// Countdown trace: at 51 s arg1 10 becomes 9 and a toast shows 9, then one tick per
			// second shows 8 down to 1 at 59 s, and at 60 s arg1 reaches 0 and recording stops.
			sendCountDownMessage(10, 51000);
			break;
		case 2:
			mOutSide = false;
			// During STOP or PREPARE the view change is skipped; the prepare-complete handler
			// replays state 2 or 3 once recording begins.
			if (mStatus == STATUS_STOP || mStatus == STATUS_PREPARE)
			{
				return;
			}
			pbRecord.setVisibility(View.GONE);
			recordInfoLayout.setVisibility(View.VISIBLE);
			recordProgressLayout.setVisibility(View.VISIBLE);
			warningImageView.setVisibility(View.GONE);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView
					.setText(R.string.send_message_record_up_cancel);
			break;
		case 3:
			mOutSide = true;
			// Same guard as state 2, but mOutSide is stored first so the prepare-complete handler
			// can replay this state later.
			if (mStatus == STATUS_STOP || mStatus == STATUS_PREPARE)
			{
				return;
			}
			pbRecord.setVisibility(View.GONE);
			recordInfoLayout.setVisibility(View.VISIBLE);
			recordProgressLayout.setVisibility(View.GONE);
			warningImageView.setVisibility(View.VISIBLE);
			warningImageView
					.setBackgroundResource(R.drawable.ic_record_cancel);
			promptTextView.setVisibility(View.VISIBLE);
			promptTextView
					.setText(R.string.send_message_record_release_cancel);
			break;
		case 4:
			// Stops recording without sending anything; the file is not deleted here.
			mOutSide = false;
			if (mStatus == STATUS_STOP)
			{
				return;
			}

			clearMessages();

			mStatus = STATUS_STOP;
			RecordMachine.stopRecording();
			recordStatusLayout.setVisibility(View.INVISIBLE);
			break;
		case 5:
			if (mStatus == STATUS_STOP)
			{
				return;
			}

			clearMessages();

			RecordMachine.stopRecording();
			// A release still in PREPARE, under one second, shows the too-short warning and hides
			// the overlay 1.5 seconds later.
			if (mStatus == STATUS_PREPARE)
			{
				pbRecord.setVisibility(View.GONE);
				recordInfoLayout.setVisibility(View.VISIBLE);
				recordProgressLayout.setVisibility(View.GONE);
				warningImageView.setVisibility(View.VISIBLE);
				warningImageView
						.setBackgroundResource(R.drawable.ic_record_warning);
				promptTextView.setVisibility(View.VISIBLE);
				promptTextView
						.setText(R.string.send_message_record_small);

				mHandler.sendEmptyMessageDelayed(MSG_RECORD_INVISIABLE, 1500);
			}
			else
			{
				recordStatusLayout.setVisibility(View.INVISIBLE);
				// The cast binds before the division, so 4700 ms elapsed gives 4700 / 1000 = 4
				// seconds, truncated.
				mDuring = (int) (System.currentTimeMillis() - mStartTimestamp) / 1000;

				// Only a file FileUtil reports as non-empty is offered for audition or sent;
				// otherwise an error toast is shown.
				if (!FileUtil.isEmptyFile(mFilename))
				{

					if (mNeedAudition)
					{
						showAudition();
					}
					else
					{
						((RecordCallBack) mActivity).sendRecord(mFilename,
								mDuring);
					}
				}
				else
				{
					NormalUtil
							.showToast(
									mActivity,
									R.string.send_message_record_err);
				}
			}
			// Reached from both PREPARE and RECORDING, leaving the manager ready for the next
			// press.
			mStatus = STATUS_STOP;
			break;
		}
	}

	/**
	 * Shows the audition panel with its play button set to the stopped state.
	 */
	private void showAudition()
	{
		mActivity.findViewById(R.id.rl_audition).setVisibility(View.VISIBLE);
		AudioPlayButton playButton = (AudioPlayButton) mActivity
				.findViewById(R.id.apb_audition);
		playButton.stopAudio();
	}

	private void sendCountDownMessage(int arg1, long time)
	{
		Message msg = new Message();
		msg.what = MSG_RECORD_START_COUNT_DOWN;
		msg.arg1 = arg1;
		mHandler.sendMessageDelayed(msg, time);
	}

	private void clearMessages()
	{
		mHandler.removeMessages(MSG_RECORD_PREPARE_COMPLETE);
		mHandler.removeMessages(MSG_RECORD_START_COUNT_DOWN);
		mHandler.removeMessages(MSG_RECORD_VOICE_REFRESH);
		mHandler.removeMessages(MSG_RECORD_INVISIABLE);
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Starts the voice-level loop and replays state 3 or 2 according to mOutSide, because
		// those states returned early while in PREPARE.
		case MSG_RECORD_PREPARE_COMPLETE:
			mStatus = STATUS_RECORDING;
			mHandler.sendEmptyMessage(MSG_RECORD_VOICE_REFRESH);
			if (mOutSide)
			{
				onRecordStatusChanged(3);
			}
			else
			{
				onRecordStatusChanged(2);
			}
			break;
		case MSG_RECORD_START_COUNT_DOWN:
			// arg1 holds the seconds left; the decremented value is copied into a new Message for
			// the next tick.
			msg.arg1 -= 1;
			// The button is stopped first, then the matching state is applied directly: cancel (4)
			// when mOutSide is set, finish (5) otherwise.
			if (msg.arg1 <= 0)
			{
				((RecordButton) mActivity.findViewById(R.id.rb_record)).stopRecord();
				if (mOutSide)
				{
					onRecordStatusChanged(4);
				}
				else
				{
					onRecordStatusChanged(5);
				}
			}
			else
			{
				String msgSource = mActivity
						.getString(R.string.send_message_record_during,
								msg.arg1);
				NormalUtil.showToast(mActivity, msgSource);
				sendCountDownMessage(msg.arg1, 1000);
			}
			break;
		case MSG_RECORD_VOICE_REFRESH:
			// Repeats every 300 ms until clearMessages runs; the RecordMachine level becomes the
			// image level of iv_voice.
			int voice = RecordMachine.getVoice();
			ImageView voiceIV = (ImageView) mActivity
					.findViewById(R.id.iv_voice);
			voiceIV.setImageLevel(voice);
			mHandler.sendEmptyMessageDelayed(MSG_RECORD_VOICE_REFRESH, 300);
			break;
		case MSG_RECORD_INVISIABLE:
			View recordStatusLayout = mActivity
					.findViewById(R.id.rl_record_status);
			recordStatusLayout.setVisibility(View.INVISIBLE);
			break;
		}
	}

	/**
	 * Resets the audition play button to its stopped state.
	 */
	public void mediaPlayComplete()
	{
		AudioPlayButton playButton = (AudioPlayButton) mActivity
				.findViewById(R.id.apb_audition);
		playButton.stopAudio();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// Hides the panel, stops playback, and hands the last file and mDuring to the
			// Activity.
			case R.id.btn_audition_send:
				mActivity.findViewById(R.id.rl_audition).setVisibility(
						View.GONE);
				MediaPlayerMachine.stopMedia();
				((RecordCallBack) mActivity).sendRecord(mFilename, mDuring);
				break;
			case R.id.btn_audition_cancel:
				mActivity.findViewById(R.id.rl_audition).setVisibility(
						View.GONE);
				MediaPlayerMachine.stopMedia();
				break;
			case R.id.apb_audition:
				AudioPlayButton playButton = (AudioPlayButton) mActivity
						.findViewById(R.id.apb_audition);
				// Any current playback is stopped before mFilename is played.
				playButton.startAudio();
				MediaPlayerMachine.stopMedia();

				MediaPlayerMachine.playMedia(mActivity, mFilename);
				break;
			}
		}
	};

}
