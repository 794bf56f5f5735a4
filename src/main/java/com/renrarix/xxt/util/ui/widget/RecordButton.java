/*
 * A press-and-hold recording button that turns touch events into recording statuses for one
 * optional listener. Pressing switches to the pressed text and background and reports start.
 * Dragging reports pause while the finger is above the button's top edge and resume otherwise.
 * Lifting restores the normal look and reports cancel above the top edge or complete anywhere
 * else, and a system cancel also reports cancel. stopRecord restores the normal look without
 * notifying anyone.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.renrarix.xxt.R;

public class RecordButton extends Button {
	/**
	 * 录音按钮状态改变的监听接口
	 */
	public interface OnRecordStatusChangedListener {
		/**
		 * 录音监听事件
		 * 
		 * @param status 录音状态
		 */
		public void onRecordStatusChanged(int status);
	}

	/**
	 * Values 1 to 5 sent to the listener; only onTouchEvent sends them.
	 */
	public static final int STATUS_RECORD_START = 0x1;
	public static final int STATUS_RECORD_RESUME = 0x2;
	public static final int STATUS_RECORD_PAUSE = 0x3;
	public static final int STATUS_RECORD_CANCEL = 0x4;
	public static final int STATUS_RECORD_COMPLETE = 0x5;
	
	/**
	 * May stay null; every notification checks it first, so touches still switch text and
	 * background without a listener.
	 */
	private OnRecordStatusChangedListener mOnRecordStatusChangedListener;

	public RecordButton(Context context) {
		this(context, null);
	}

	public RecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Ids shown at rest and while pressed. The constructors do not apply them, so the at-rest pair
	 * first appears after a release, a cancel or a stopRecord call.
	 */
	private int mBtnBackgroundResourseId = R.drawable.btn_record_long_n;
	private int mBtnBackgroundPressResourseId = R.drawable.btn_record_long_p;
	private int mBtnTextResourseId = R.string.send_message_press_speak;
	private int mBtnTextPressResourseId = R.string.send_message_release_over;
	/**
	 * 重新设置按钮背景以及文字
	 * 
	 * @param backgroundResId 普通状态背景
	 * @param backgroundPressResId 按下状态背景
	 * @param textResId 普通状态文字
	 * @param textPressResId 按下状态文字
	 */
	public void set(int backgroundResId, int backgroundPressResId, int textResId, int textPressResId) {
		// Only stores the ids; the look changes on the next touch or stopRecord call, not here.
		mBtnBackgroundResourseId = backgroundResId;
		mBtnBackgroundPressResourseId = backgroundPressResId;
		mBtnTextResourseId = textResId;
		mBtnTextPressResourseId = textPressResId;
	}

	public void setOnRecordStatusChangedListener(OnRecordStatusChangedListener onRecordStatusChangedListener) {
		this.mOnRecordStatusChangedListener = onRecordStatusChangedListener;
	}

	/**
	 * Handles every touch itself and never calls super.onTouchEvent, so Button's own pressed and
	 * click handling does not run for touches.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setText(mBtnTextPressResourseId);
			setBackgroundResource(mBtnBackgroundPressResourseId);
			if (null != mOnRecordStatusChangedListener) {
				mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_START);
			}
			break;
		// Runs on each move event, so the listener gets pause or resume repeatedly, not only when
		// the finger crosses the edge.
		case MotionEvent.ACTION_MOVE:
			// 触摸点移到按钮上方之外时暂停录音，否则继续录音
			if (event.getY() < 0) {
				if (null != mOnRecordStatusChangedListener) {
					mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_PAUSE);
				}
			} else {
				if (null != mOnRecordStatusChangedListener) {
					mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_RESUME);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			setText(mBtnTextResourseId);
			setBackgroundResource(mBtnBackgroundResourseId);
			// Only a y below 0 counts as leaving: a release to the left, to the right or below the
			// button still completes.
			if (event.getY() < 0) {
				if (null != mOnRecordStatusChangedListener) {
					mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_CANCEL);
				}
			} else {
				if (null != mOnRecordStatusChangedListener) {
					mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_COMPLETE);
				}
			}
			break;
		// Comes, for example, when a parent intercepts the gesture; it is treated as cancel
		// whatever the finger position.
		case MotionEvent.ACTION_CANCEL:
			setText(mBtnTextResourseId);
			setBackgroundResource(mBtnBackgroundResourseId);
			if (null != mOnRecordStatusChangedListener) {
				mOnRecordStatusChangedListener.onRecordStatusChanged(STATUS_RECORD_CANCEL);
			}
			break;
		}
		// Returning true for every action, including unmatched ones, keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	/**
	 * Restores the at-rest look without sending a status; a finger still down keeps producing move
	 * and up events afterwards.
	 */
	public void stopRecord() {
		setText(mBtnTextResourseId);
		setBackgroundResource(mBtnBackgroundResourseId);
	}

}
