package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off, e.g. while an image is dragged or a panel covers
 * the pages. setCurrentItem still works while swiping is banned.
 */
public class BanSlidViewPager extends ViewPager
{
	private boolean mBanSlid;

	public BanSlidViewPager(Context context)
	{
		super(context);
	}

	public BanSlidViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setBanSlid(boolean banSlid)
	{
		mBanSlid = banSlid;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (mBanSlid)
		{
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (mBanSlid)
		{
			return false;
		}
		return super.onTouchEvent(event);
	}
}
