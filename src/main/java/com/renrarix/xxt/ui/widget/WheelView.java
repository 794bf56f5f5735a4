/*
 * Vertical picker wheel that shows the adapter item at the current index with one neighbour above
 * and below, and reuses child views between rebuilds. Dragging feeds pixel deltas into doScroll,
 * which turns the accumulated offset into whole-item index changes and scrolls the leftover
 * pixels. Flings and snap-backs instead drive a Scroller, whose steps arrive as repeated
 * MSG_SCROLL messages in handleMessage. When a run finishes, any leftover offset is animated back
 * to zero and the listener gets the index. In cycle mode indices wrap around the adapter count;
 * otherwise scrolling stops at the first and last item.
 */
package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends LinearLayout implements  HandlerCallback
{
	/**
	 * With integer division VISIABLE_ITEM_COUNT / 2 is 1, so one item is built on each side of the
	 * current one.
	 */
	private static final int VISIABLE_ITEM_COUNT = 3;
	private static final int MSG_SCROLL = 0;
	
	private int mCurrentItemIndex;
	private List<View> mRecycleViews = new ArrayList<View>();
	private Scroller mScroller;
	private int mLastScrollY;
	private NormalHandler<HandlerCallback> mHandler;
	private GestureDetector mGestureDetector;
	private ListAdapter mWheelAdapter;
	/**
	 * Dragged pixels not yet turned into an index change; the content is scrolled by its negation,
	 * and retryScroll animates it back to zero.
	 */
	private int mScrollingOffset;
	private float mLastTouchedY;
	private OnWheelChangedListener mOnWheelChangedListener;
	private boolean mCycle = true;

	/**
	 * A plain change keeps recycled views for reuse, while invalidation drops them together with
	 * the children.
	 */
	private DataSetObserver mDataObserver = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			refreshView(false);
		}

		@Override
		public void onInvalidated()
		{
			refreshView(true);
		}
	};
	
	private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener()
	{
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// The fling starts at 0 with negated velocity, so each step's delta has the same sign
			// as a drag in that direction.
			mLastScrollY = 0;
			mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
			mHandler.removeMessages(MSG_SCROLL);
			mHandler.sendEmptyMessage(MSG_SCROLL);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			return true;
		}
	};
	
	public WheelView(Context context)
	{
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}
	
	public int getCurrentItemIndex()
	{
		return mCurrentItemIndex;
	}

	public void setCurrentItemIndex(int currentItemIndex)
	{
		mCurrentItemIndex = currentItemIndex;
	}

	public void setOnWheelChangedListener(OnWheelChangedListener onWheelChangedListener)
	{
		mOnWheelChangedListener = onWheelChangedListener;
	}

	private void init(Context context)
	{
		setOrientation(LinearLayout.VERTICAL);
		mGestureDetector = new GestureDetector(context, mSimpleOnGestureListener);
		mGestureDetector.setIsLongpressEnabled(false);
		mScroller = new Scroller(context);
		mHandler = new NormalHandler<HandlerCallback>(this);
	}

	public void setAdapter(ListAdapter wheelAdapter)
	{
		ListAdapter oldAdapter = mWheelAdapter;
		if (oldAdapter != null)
		{
			oldAdapter.unregisterDataSetObserver(mDataObserver);
		}

		mWheelAdapter = wheelAdapter;
		if (mWheelAdapter != null)
		{
			mWheelAdapter.registerDataSetObserver(mDataObserver);
		}

		refreshView(true);
	}

	private void refreshView(boolean clearCaches)
	{
		if (clearCaches)
		{
			mRecycleViews.clear();
			removeAllViews();
		}

		initViews();
	}

	private void initViews()
	{
		while (getChildCount() > 0)
		{
			mRecycleViews.add(getChildAt(0));
			removeViewAt(0);
		}

		int minIndex = mCurrentItemIndex - VISIABLE_ITEM_COUNT / 2;
		int maxIndex = mCurrentItemIndex + VISIABLE_ITEM_COUNT / 2;
		// Old children were first moved into the recycle list for reuse; items are then added from
		// maxIndex down, each at position 0, so for index 5 the rows end up 4, 5, 6 top to bottom.
		for (int index = maxIndex; index >= minIndex; index--)
		{
			View itemView = getItemView(index);
			if (itemView != null)
			{
				addView(itemView, 0);
			}
		}
	}

	private View getItemView(int index)
	{
		if (mWheelAdapter == null || mWheelAdapter.getCount() <= 0)
		{
			return null;
		}

		int count = mWheelAdapter.getCount();
		// Without cycling, indices off either end give no view, so the wheel shows fewer rows at
		// its ends.
		if (!mCycle && (index < 0 || index >= count))
		{
			return null;
		}
		else
		{
			while (index < 0)
			{
				index = index + count;
			}
		}

		index %= count;
		return mWheelAdapter.getView(index, getRecycleView(), this);
	}

	private View getRecycleView()
	{
		if (mRecycleViews == null || mRecycleViews.size() <= 0)
		{
			return null;
		}

		return mRecycleViews.remove(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || mWheelAdapter == null)
		{
			return true;
		}

		// A touch more than 50 pixels outside the view ends the drag by snapping back, and the
		// event is still consumed.
		if (event.getX() < -50 || event.getX() > getWidth() + 50 || event.getY() < -50
				|| event.getY() > getHeight() + 50)
		{
			retryScroll();
			return true;
		}

		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
			{
				mLastTouchedY = event.getY();
				mScroller.forceFinished(true);
				mHandler.removeMessages(MSG_SCROLL);
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				int scrollY = (int) (event.getY() - mLastTouchedY);
				if (scrollY != 0)
				{
					doScroll(scrollY);
					mLastTouchedY = event.getY();
				}
				break;
			}
		}

		// Every event reaches the detector; an up event it does not consume, as when no fling
		// began, snaps the wheel back.
		if (!mGestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP)
		{
			retryScroll();
		}

		return true;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == MSG_SCROLL && mScroller.computeScrollOffset())
		{
			int currentScrollY = mScroller.getCurrY();
			int scrollY = mLastScrollY - currentScrollY;
			mLastScrollY = currentScrollY;
			doScroll(scrollY);

			if (Math.abs(currentScrollY - mScroller.getFinalY()) < 1)
			{
				mScroller.forceFinished(true);
			}

			if (!mScroller.isFinished())
			{
				mHandler.sendEmptyMessage(msg.what);
			}
			else
			{
				// Any leftover offset is animated back, and the listener is told the index each
				// time a scroller run ends.
				retryScroll();
				if (mOnWheelChangedListener != null)
				{
					mOnWheelChangedListener.onWheelChanged(this, mCurrentItemIndex);
				}
			}
		}
	}

	/**
	 * Example with items 100 pixels high and offset 0: a delta of 150 lowers the index by one and
	 * leaves 50 pixels scrolled; a delta of 180 leaves 80, at least three quarters of an item, so
	 * the index drops by two and the offset becomes -20.
	 */
	private void doScroll(int delta)
	{
		if (mWheelAdapter.getCount() <= 0)
		{
			return;
		}

		mScrollingOffset += delta;
		int itemHight = getItemHeight();
		int offsetCount = mScrollingOffset / itemHight;
		int newCurrentItemIndex = mCurrentItemIndex - offsetCount;
		int remainderOfPixelsScrolled = mScrollingOffset % itemHight;
		// A remainder under three quarters of an item height is ignored, so only a nearly complete
		// extra item counts as one more step.
		if (Math.abs(remainderOfPixelsScrolled) < itemHight * 3 / 4)
		{
			remainderOfPixelsScrolled = 0;
		}

		if (mCycle)
		{
			if (remainderOfPixelsScrolled > 0)
			{
				newCurrentItemIndex--;
				offsetCount++;
			}
			else if (remainderOfPixelsScrolled < 0)
			{
				newCurrentItemIndex++;
				offsetCount--;
			}

			int count = mWheelAdapter.getCount();
			while (newCurrentItemIndex < 0)
			{
				newCurrentItemIndex += count;

			}
			newCurrentItemIndex %= count;
		}
		else
		{
			// Without cycling the index is clamped to the adapter range and offsetCount
			// recomputed, so the removed pixels match the index change actually made.
			if (newCurrentItemIndex < 0)
			{
				newCurrentItemIndex = 0;
				offsetCount = mCurrentItemIndex - newCurrentItemIndex;
			}
			else if (newCurrentItemIndex >= mWheelAdapter.getCount())
			{
				newCurrentItemIndex = mWheelAdapter.getCount() - 1;
				offsetCount = mCurrentItemIndex - newCurrentItemIndex;
			}
			else if (newCurrentItemIndex > 0 && remainderOfPixelsScrolled > 0)
			{
				newCurrentItemIndex--;
				offsetCount++;
			}
			else if (newCurrentItemIndex < mWheelAdapter.getCount() - 1 && remainderOfPixelsScrolled < 0)
			{
				newCurrentItemIndex++;
				offsetCount--;
			}
		}

		if (newCurrentItemIndex != mCurrentItemIndex)
		{
			setCurrentItem(newCurrentItemIndex);
		}

		mScrollingOffset -= offsetCount * itemHight;
		scrollTo(0, -mScrollingOffset);
	}

	private int getItemHeight()
	{
		if (getChildAt(0) != null)
		{
			return getChildAt(0).getHeight();
		}

		return getHeight() / VISIABLE_ITEM_COUNT;
	}

	/**
	 * The scroller runs from 0 to mScrollingOffset over 400 ms, and handleMessage feeds the
	 * negated steps to doScroll, bringing the offset back to zero.
	 */
	private void retryScroll()
	{
		if (Math.abs(mScrollingOffset) >= 1)
		{
			mScroller.forceFinished(true);
			mLastScrollY = 0;
			mScroller.startScroll(0, 0, 0, mScrollingOffset, 400);
			mHandler.removeMessages(MSG_SCROLL);
			mHandler.sendEmptyMessage(MSG_SCROLL);
		}
	}

	/**
	 * Out-of-range indices wrap even when cycling is off: with 5 items, -1 becomes 4 and 7 becomes
	 * 2.
	 */
	public void setCurrentItem(int index)
	{
		if (mWheelAdapter == null || mWheelAdapter.getCount() == 0)
		{
			return;
		}

		int itemCount = mWheelAdapter.getCount();
		if (index < 0 || index >= itemCount)
		{
			while (index < 0)
			{
				index = index + itemCount;
			}
			index = index % itemCount;
		}
		if (index != mCurrentItemIndex)
		{
			mCurrentItemIndex = index;
			initViews();
		}
	}

	public interface OnWheelChangedListener
	{
		public void onWheelChanged(WheelView wheel, int currentItemIndex);
	}
}
