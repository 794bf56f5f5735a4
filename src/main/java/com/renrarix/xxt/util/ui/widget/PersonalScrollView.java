/*
 * Stretches a header image while the user pulls down at the top of the scroll: onTouchEvent
 * records where the pull starts and sets the image and optional mask to their original heights
 * plus half the finger travel through setExtraHeight, and on release restore animates the extra
 * back to zero. setImageView must be called first; without an image the view scrolls normally.
 * Original heights are measured at the start of each pull unless a spring-back is still running.
 */
package com.renrarix.xxt.util.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView for the personal page. Pulling down while scrolled to the top stretches the header
 * image (and the mask view above it) by half the finger distance, at most by the image's own
 * height. On release both spring back to their original height.
 */
public class PersonalScrollView extends ScrollView
{
	/** 回弹动画时长（单位：毫秒） */
	private static final long RESTORE_DURATION = 200;
	
	/** 背景图片 */
	private ImageView mImageView;
	/** 上层蒙版 */
	private View mLineUp;
	/** 图片原始高度 */
	private int mImageHeight;
	/** 蒙版原始高度 */
	private int mLineUpHeight;
	/**
	 * Touch y that maps to zero stretch; shifted when a pull resumes during a spring-back.
	 */
	private float mStartY;
	private boolean mPulling;
	private ValueAnimator mRestoreAnimator;
	
	public PersonalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Turning off over-scroll keeps the edge effect from showing while the header stretches.
		setOverScrollMode(OVER_SCROLL_NEVER);
	}
	
	public void setImageView(ImageView imageView)
	{
		mImageView = imageView;
	}
	
	public void setLine_up(View lineUp)
	{
		mLineUp = lineUp;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (mImageView == null)
		{
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction())
		{
			case MotionEvent.ACTION_MOVE:
			{
				if (getScrollY() != 0)
				{
					break;
				}
				if (!mPulling)
				{
					// 到顶后开始记录下拉
					mPulling = true;
					mStartY = ev.getY();
					if (mRestoreAnimator != null && mRestoreAnimator.isRunning())
					{
						// 回弹中再次下拉：沿用原始高度，从当前拉伸量继续
						mStartY -= (mImageView.getLayoutParams().height - mImageHeight) * 2;
						mRestoreAnimator.cancel();
					}
					else
					{
						mImageHeight = mImageView.getHeight();
						mLineUpHeight = mLineUp != null ? mLineUp.getHeight() : 0;
					}
				}
				// Half the finger travel: 100 px down gives 50 px extra.
				int distance = (int) ((ev.getY() - mStartY) / 2);
				if (distance <= 0)
				{
					// 往上推时交还给ScrollView滚动
					setExtraHeight(0);
					mPulling = false;
					break;
				}
				// Capped at the original height, so a 300 px image grows to at most 600 px;
				// returning true keeps the ScrollView from scrolling during the pull.
				setExtraHeight(Math.min(distance, mImageHeight));
				return true;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			{
				if (mPulling)
				{
					mPulling = false;
					restore();
				}
				break;
			}
			default:
				break;
		}
		// Reached for up and cancel, for moves when not at the top and for upward pushes, so
		// normal scrolling and flinging still work.
		return super.onTouchEvent(ev);
	}
	
	/**
	 * 图片和蒙版在原始高度上加高extra像素
	 */
	private void setExtraHeight(int extra)
	{
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.height = mImageHeight + extra;
		mImageView.setLayoutParams(params);
		if (mLineUp != null)
		{
			ViewGroup.LayoutParams lineParams = mLineUp.getLayoutParams();
			lineParams.height = mLineUpHeight + extra;
			mLineUp.setLayoutParams(lineParams);
		}
	}
	
	/**
	 * 回弹到原始高度
	 */
	private void restore()
	{
		// Nothing to animate when the image is not stretched.
		int extra = mImageView.getLayoutParams().height - mImageHeight;
		if (extra <= 0)
		{
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(extra, 0);
		animator.setDuration(RESTORE_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setExtraHeight((Integer) animation.getAnimatedValue());
			}
		});
		// Kept so a new pull can detect a running spring-back and cancel it.
		mRestoreAnimator = animator;
		animator.start();
	}
}
