package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView. Adapters, headers and footers go on the list from
 * getRefreshableView().
 */
public class PullToRefreshListView extends PullToRefreshBaseView<ListView>
{
	public PullToRefreshListView(Context context)
	{
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs)
	{
		// attrs are not passed on, so the list does not take this view's id.
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPull()
	{
		// An empty list counts as being at its top.
		if (mRefreshableView.getChildCount() == 0)
		{
			return true;
		}
		View first = mRefreshableView.getChildAt(0);
		return mRefreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= mRefreshableView.getPaddingTop();
	}

	@Override
	protected void scrollRefreshableViewToTop()
	{
		mRefreshableView.setSelection(0);
	}
}
