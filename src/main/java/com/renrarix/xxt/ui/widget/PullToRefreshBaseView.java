package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.xxt.R;

/**
 * Vertical layout with a refresh header on top of the view returned by createRefreshableView.
 * Pulling the content down while it sits at its top shows the header, and releasing it past the
 * header height starts a refresh.
 */
public abstract class PullToRefreshBaseView<T extends View> extends LinearLayout
{
	private static final int	STATE_NORMAL		= 0;
	private static final int	STATE_PULL			= 1;
	private static final int	STATE_RELEASE		= 2;
	private static final int	STATE_REFRESHING	= 3;

	private LinearLayout		mHeader;
	private ProgressBar			mProgressBar;
	private TextView			mTvState;
	private int					mHeaderHeight;
	private int					mState				= STATE_NORMAL;
	private int					mTouchSlop;
	private float				mDownY;
	private boolean				mPulling;

	protected T					mRefreshableView;

	private OnRefreshListener	mOnRefreshListener;

	public interface OnRefreshListener
	{
		public void onRefresh();
	}

	public PullToRefreshBaseView(Context context)
	{
		this(context, null);
	}

	public PullToRefreshBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs)
	{
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());

		// 头部：进度圈 + 状态文字
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mProgressBar = new ProgressBar(context);
		int size = mHeaderHeight / 2;
		mHeader.addView(mProgressBar, new LinearLayout.LayoutParams(size, size));
		mTvState = new TextView(context);
		mTvState.setTextColor(Color.parseColor("#666666"));
		mTvState.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		mTvState.setPadding(size / 2, 0, 0, 0);
		mHeader.addView(mTvState, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));

		refreshHeader(STATE_NORMAL, 0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * True when the content is scrolled to its very top, so a downward pull may begin.
	 */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView()
	{
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener)
	{
		mOnRefreshListener = onRefreshListener;
	}

	/**
	 * Shows the header in its refreshing state. The listener is not called here; callers run
	 * this from their own onRefresh. doScroll also moves the content back to its top.
	 */
	public void setRefreshingInternal(boolean doScroll)
	{
		refreshHeader(STATE_REFRESHING, mHeaderHeight);
		if (doScroll)
		{
			scrollRefreshableViewToTop();
		}
	}

	protected void scrollRefreshableViewToTop()
	{
	}

	public void onRefreshComplete()
	{
		refreshHeader(STATE_NORMAL, 0);
	}

	public boolean isRefreshing()
	{
		return mState == STATE_REFRESHING;
	}

	private void refreshHeader(int state, int height)
	{
		mState = state;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
		mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
		switch (state)
		{
			case STATE_RELEASE:
				mTvState.setText(R.string.pull_to_refresh_release);
				break;
			case STATE_REFRESHING:
				mTvState.setText(R.string.pull_to_refresh_refreshing);
				break;
			default:
				mTvState.setText(R.string.pull_to_refresh_pull);
				break;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event)
	{
		if (mState == STATE_REFRESHING)
		{
			return false;
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mPulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Only a downward move past the slop, with the content at its top, is taken over.
				if (event.getY() - mDownY > mTouchSlop && isReadyForPull())
				{
					mPulling = true;
					mDownY = event.getY();
				}
				break;
			default:
				break;
		}
		return mPulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!mPulling)
		{
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_MOVE:
			{
				// The header follows the finger at half speed.
				int height = (int) Math.max(0, (event.getY() - mDownY) / 2);
				refreshHeader(height >= mHeaderHeight ? STATE_RELEASE : STATE_PULL, height);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPulling = false;
				if (mState == STATE_RELEASE)
				{
					setRefreshingInternal(false);
					if (mOnRefreshListener != null)
					{
						mOnRefreshListener.onRefresh();
					}
				}
				else
				{
					refreshHeader(STATE_NORMAL, 0);
				}
				break;
			default:
				break;
		}
		return true;
	}
}
