package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that also reports each horizontal swipe to an OnPagerMoveListener, so the screen can
 * load more pages when the user swipes past the first or last page.
 */
public class MyViewPager extends ViewPager
{
	private float mDownX;
	private int mTouchSlop;
	private OnPagerMoveListener mOnPagerMoveListener;

	public interface OnPagerMoveListener
	{
		/**
		 * left is true for a swipe towards the previous page (finger moved right).
		 */
		public void pagerMove(boolean left);
	}

	public MyViewPager(Context context)
	{
		this(context, null);
	}

	public MyViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnPagerMoveListener(OnPagerMoveListener onPagerMoveListener)
	{
		mOnPagerMoveListener = onPagerMoveListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				float dx = event.getX() - mDownX;
				if (Math.abs(dx) > mTouchSlop * 2 && mOnPagerMoveListener != null)
				{
					mOnPagerMoveListener.pagerMove(dx > 0);
				}
				break;
			default:
				break;
		}
		return super.dispatchTouchEvent(event);
	}
}
