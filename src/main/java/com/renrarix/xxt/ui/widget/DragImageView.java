package com.renrarix.xxt.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renrarix.xxt.util.ui.widget.DynamicImageView;

/**
 * DynamicImageView that can be zoomed with two fingers and dragged while zoomed. While it is
 * zoomed the OnDragedListener is told to hold the pager still, and released once it is back at
 * its normal size.
 */
public class DragImageView extends DynamicImageView
{
	private static final float MAX_SCALE = 4.0f;

	private static final int MODE_NONE = 0;
	private static final int MODE_DRAG = 1;
	private static final int MODE_ZOOM = 2;

	private Activity mActivity;
	private int mScreen_W;
	private int mScreen_H;

	private int mMode = MODE_NONE;
	private float mScale = 1.0f;
	private float mStartScale;
	private float mStartDistance;
	private float mLastX;
	private float mLastY;

	private OnDragedListener mOnDragedListener;

	public interface OnDragedListener
	{
		/**
		 * flag is true while the image is zoomed in and takes the touch moves.
		 */
		public void drag(boolean flag);
	}

	public DragImageView(Context context)
	{
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setmActivity(Activity activity)
	{
		mActivity = activity;
	}

	public void setScreen_W(int screen_W)
	{
		mScreen_W = screen_W;
	}

	public void setScreen_H(int screen_H)
	{
		mScreen_H = screen_H;
	}

	public void setOnDragedListener(OnDragedListener onDragedListener)
	{
		mOnDragedListener = onDragedListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getRawX();
				mLastY = event.getRawY();
				mMode = mScale > 1.0f ? MODE_DRAG : MODE_NONE;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				if (event.getPointerCount() == 2)
				{
					mStartDistance = spacing(event);
					mStartScale = mScale;
					mMode = MODE_ZOOM;
					notifyDrag(true);
					// 双指缩放时取消单击和长按
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				return true;
			case MotionEvent.ACTION_MOVE:
				if (mMode == MODE_ZOOM && event.getPointerCount() >= 2 && mStartDistance > 10f)
				{
					float scale = mStartScale * spacing(event) / mStartDistance;
					mScale = Math.max(1.0f, Math.min(MAX_SCALE, scale));
					setScaleX(mScale);
					setScaleY(mScale);
					moveBy(0, 0);
					return true;
				}
				else if (mMode == MODE_DRAG)
				{
					if (!Float.isNaN(mLastX))
					{
						moveBy(event.getRawX() - mLastX, event.getRawY() - mLastY);
					}
					mLastX = event.getRawX();
					mLastY = event.getRawY();
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The finger left on the screen keeps dragging from its next move on.
				mLastX = Float.NaN;
				mMode = mScale > 1.0f ? MODE_DRAG : MODE_NONE;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mScale <= 1.0f)
				{
					mScale = 1.0f;
					setTranslationX(0);
					setTranslationY(0);
					notifyDrag(false);
				}
				mMode = MODE_NONE;
				break;
			default:
				break;
		}
		// Only the unzoomed single touch goes on to the click and long-press handling.
		if (mScale <= 1.0f && mMode == MODE_NONE)
		{
			return super.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Moves the zoomed image, keeping its edges from being pulled inside the screen area.
	 */
	private void moveBy(float dx, float dy)
	{
		int width = mScreen_W > 0 ? mScreen_W : getWidth();
		int height = mScreen_H > 0 ? mScreen_H : getHeight();
		float maxX = (mScale - 1.0f) * width / 2;
		float maxY = (mScale - 1.0f) * height / 2;
		setTranslationX(Math.max(-maxX, Math.min(maxX, getTranslationX() + dx)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, getTranslationY() + dy)));
	}

	private float spacing(MotionEvent event)
	{
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y) * getScaleX();
	}

	private void notifyDrag(boolean flag)
	{
		if (mOnDragedListener != null)
		{
			mOnDragedListener.drag(flag);
		}
	}
}
