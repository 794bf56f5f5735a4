package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.renrarix.xxt.R;

/**
 * Button for requesting a verification code. A click passes on to the listener set with
 * setOnClickListener and then disables the button for 60 s, showing the seconds left. The original
 * text comes back when the countdown ends.
 */
public class CountDownTimerButton extends Button
{
	/** 倒计时时长（单位：毫秒） */
	private static final long COUNT_DOWN_TIME = 60 * 1000;
	
	/** 倒计时间隔（单位：毫秒） */
	private static final long COUNT_DOWN_INTERVAL = 1000;
	
	private OnClickListener mOnClickListener;
	private CharSequence mText;
	private CountDownTimer mCountDownTimer;
	
	public CountDownTimerButton(Context context)
	{
		super(context);
		init();
	}
	
	public CountDownTimerButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	private void init()
	{
		super.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startCountDown();
				if (mOnClickListener != null)
				{
					mOnClickListener.onClick(v);
				}
			}
		});
	}
	
	@Override
	public void setOnClickListener(OnClickListener l)
	{
		mOnClickListener = l;
	}
	
	private void startCountDown()
	{
		mText = getText();
		setEnabled(false);
		mCountDownTimer = new CountDownTimer(COUNT_DOWN_TIME, COUNT_DOWN_INTERVAL)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				setText(getContext().getString(R.string.count_down_seconds, (millisUntilFinished + 999) / 1000));
			}
			
			@Override
			public void onFinish()
			{
				setText(mText);
				setEnabled(true);
			}
		};
		mCountDownTimer.start();
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// 界面关闭时停止计时
		if (mCountDownTimer != null)
		{
			mCountDownTimer.cancel();
		}
	}
}
