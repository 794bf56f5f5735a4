/*
 * Image button that animates three frames while audio plays and can be drawn rotated. startAudio
 * queues the first MSG_AUDIO_START. handleMessage shows the current frame, advances the index and
 * queues the next message 500 ms later. stopAudio removes queued messages and shows the default
 * frame.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

public class AudioPlayButton extends ImageView implements HandlerCallback
{
	private static final int	MSG_AUDIO_START	= 1;

	private int					mDefaultPlayResId	= R.drawable.ic_audio_play3;

	private int					mPlayResId1	= R.drawable.ic_audio_play1;

	private int					mPlayResId2	= R.drawable.ic_audio_play2;

	private int					mPlayResId3	= R.drawable.ic_audio_play3;

	private float				mRotateDegree;

	private int					mImageIndex;

	private boolean				mPlaying;

	protected NormalHandler<HandlerCallback>	mHandler							= new NormalHandler<HandlerCallback>(this);

	public AudioPlayButton(Context context)
	{
		this(context, null);
	}

	public AudioPlayButton(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AudioPlayButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	public void startAudio()
	{
		// Without this guard a second start would queue a second message chain and the frames
		// would change twice as fast.
		if(mPlaying)
		{
			return;
		}
		
		mPlaying = true;
		
		mHandler.sendEmptyMessage(MSG_AUDIO_START);
		
		mImageIndex = 0;
	}

	public void stopAudio()
	{
		mPlaying = false;
		
		mHandler.removeMessages(MSG_AUDIO_START);
		
		setImageResource(mDefaultPlayResId);
	}

	public void setRotateDegree(float degree)
	{
		mRotateDegree = degree;
	}

	public void setDefaultPlayResId(int resId)
	{
		mDefaultPlayResId = resId;
	}

	public void setPlayResId1(int resId)
	{
		mPlayResId1 = resId;
	}

	public void setPlayResId2(int resId)
	{
		mPlayResId2 = resId;
	}

	public void setPlayResId3(int resId)
	{
		mPlayResId3 = resId;
	}

	@Override
	public void draw(Canvas canvas)
	{
		canvas.save();

		// Rotates about the view's centre so the image turns in place.
		canvas.rotate(mRotateDegree, getWidth() / 2, getHeight() / 2);

		super.draw(canvas);

		canvas.restore();
	}
	
	private int getImageResourceId()
	{
		// Index 0, or any value outside 0 to 2, gives frame 1.
		int resId = mPlayResId1;
		
		switch(mImageIndex)
		{
			case 0:
			{	
				break;
			}
			case 1:
			{	
				resId = mPlayResId2;
				
				break;
			}
			case 2:
			{
				resId = mPlayResId3;
				
				break;
			}
		}
		
		return resId;
	}

	@Override
	public void handleMessage(Message msg)
	{
		int what = msg.what;
		
		switch(what)
		{
			case MSG_AUDIO_START:
			{
				setImageResource(getImageResourceId());
				
				mImageIndex++;
				
				// The index cycles 0, 1, 2, 0, so frames run 1, 2, 3, 1 and so on.
				if(mImageIndex > 2)
				{
					mImageIndex = 0;
				}
				
				// Each message queues the next one, so the animation keeps going until stopAudio
				// removes the queued message.
				mHandler.sendEmptyMessageDelayed(MSG_AUDIO_START, 500);
				
				break;
			}
		}
	}
}
