/*
 * Infers that the soft keyboard has been shown or hidden from changes in this layout's height, and
 * reports each transition once. onSizeChanged treats a shrink strictly between 100 and 420 dp as
 * the keyboard appearing, and a growth in the same range as it disappearing. mKeyboardShow holds
 * the last reported state, so further changes in the same direction are ignored.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class KeyboardMonitorLayout extends RelativeLayout
{
    public interface OnKeyboardChangedListener
    {
        public void onKeyboardChanged(boolean show);
    }

    private OnKeyboardChangedListener mOnKeyboardChangedListener = null;
    private boolean mKeyboardShow = false;

    public KeyboardMonitorLayout(Context context)
    {
        super(context);
    }

    public KeyboardMonitorLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public KeyboardMonitorLayout(Context context, AttributeSet attrs,
            int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardChangedListener(
            OnKeyboardChangedListener onKeyboardChangedListener)
    {
        this.mOnKeyboardChangedListener = onKeyboardChangedListener;
    }

    public boolean getKeyboardShow()
    {
        return this.mKeyboardShow;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dp bounds are converted to pixels. At density 2 they are 200 and 840 px, so a drop
        // from 1800 to 1200 px (600) counts as shown, while a drop of 150 or 900 px is ignored.
        float min = 100 * getResources().getDisplayMetrics().density;
        float max = 420 * getResources().getDisplayMetrics().density;

        OnKeyboardChangedListener mListener = mOnKeyboardChangedListener;

        // State is only tracked while a listener is set, so getKeyboardShow can miss transitions
        // that happen before one is attached.
        if (mListener != null)
        {
            if ((oldh - h) > min && (oldh - h) < max)
            {
                if (mKeyboardShow)
                    return;
                this.mKeyboardShow = true;
                mOnKeyboardChangedListener.onKeyboardChanged(mKeyboardShow);
            }
            else
            {
                if ((h - oldh) > min && (h - oldh) < max)
                {
                    if (!mKeyboardShow)
                        return;
                    this.mKeyboardShow = false;
                    mOnKeyboardChangedListener.onKeyboardChanged(mKeyboardShow);
                }
            }
        }
    }
}
