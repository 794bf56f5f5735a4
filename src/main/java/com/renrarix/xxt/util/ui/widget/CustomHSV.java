/*
 * Horizontal scroll view that, on every scroll change, tells a listener whether content is still
 * hidden on the left and on the right.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHSV extends HorizontalScrollView
{
	private OnCustomScrollListener	mOnCustomScrollListener;

	public CustomHSV(Context context)
	{
		super(context);
	}

	public CustomHSV(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomHSV(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setOnCustomScrollListener(OnCustomScrollListener onCustomScrollListener)
	{
		mOnCustomScrollListener = onCustomScrollListener;
	}

	@Override
	protected void onScrollChanged(int left, int top, int oldLeft, int oldTop)
	{
		super.onScrollChanged(left, top, oldLeft, oldTop);
		
		if(mOnCustomScrollListener == null)
		{
			return;
		}
		
		// Any positive offset means content is hidden to the left.
		mOnCustomScrollListener.scrollLeft(left > 0);

		// Content width is the first child's width times the child count; with one 2000 px child
		// in a 1080 px view, right scrolling stays possible while left < 920.
		int width = getChildAt(0).getWidth();
		int count = getChildCount();
		mOnCustomScrollListener.scrollRight(left < width * count - getWidth());
	}

	public interface OnCustomScrollListener
	{
		void scrollLeft(boolean canScroll);

		void scrollRight(boolean canScroll);
	}

}
