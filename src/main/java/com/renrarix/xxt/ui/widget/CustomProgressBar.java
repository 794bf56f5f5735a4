package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Flat horizontal bar for the video recording time. Recording stops at 6900 ms and progress is
 * counted in 60 ms steps, so a full bar is 115.
 */
public class CustomProgressBar extends View
{
	private static final int MAX = 115;

	private int mProgress;
	private Paint mPaint = new Paint();

	public CustomProgressBar(Context context)
	{
		this(context, null);
	}

	public CustomProgressBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mPaint.setColor(Color.parseColor("#3F8FE0"));
		mPaint.setStyle(Paint.Style.FILL);
	}

	public void setProgress(int progress)
	{
		mProgress = Math.min(progress, MAX);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float width = getWidth() * mProgress / (float) MAX;
		canvas.drawRect(0, 0, width, getHeight(), mPaint);
	}
}
