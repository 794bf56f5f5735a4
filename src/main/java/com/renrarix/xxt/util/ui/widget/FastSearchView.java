/*
 * Draws a vertical index strip of "#" followed by A–Z, spread evenly over the view's height, and
 * reports the letter under the finger while it is pressed or dragged. dispatchTouchEvent sets
 * mIsOnTouch and calls invalidate, so onDraw repaints the rounded background: tinted while touched
 * and transparent otherwise. The touched letter comes from scaling the touch y to the letter
 * count. The listener receives it on every down and move event that lands within range, so it gets
 * repeats of the same letter too.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.List;

public class FastSearchView extends View
{
    private Paint mLetterPaint = new Paint();
    /**
     * 27 entries, so index 0 is "#" and index n (1–26) is the nth letter of the alphabet.
     */
    private String[] mHeadLetters = { "#", "A", "B", "C", "D", "E", "F", "G",
            "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
            "V", "W", "X", "Y", "Z" };
    private List<String> mHeadLetterList = Arrays.asList(mHeadLetters);
    private int letterCount = mHeadLetterList.size();
    /**
     * ARGB colours: the "on" colour is black with a low alpha, and the "off" colour has alpha
     * zero, so the strip is invisible when not touched.
     */
    private int mColorOn = Color.parseColor("#20000000");
    private int mColorOff = Color.parseColor("#00000000");
    private boolean mIsOnTouch = false;
    private ShapeDrawable mShapeDrawable;
    private float mDensity = 1f;

    public FastSearchView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView();
    }

    public FastSearchView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FastSearchView(Context context)
    {
        this(context, null, 0);
    }

    private void initView()
    {
        // Read before any sizing, because getDp multiplies by it; on a density-2 screen getDp(12)
        // gives a 24 px text size.
        mDensity = getResources().getDisplayMetrics().density;
        mLetterPaint.setColor(Color.parseColor("#ff444444"));
        mLetterPaint.setAntiAlias(true);
        mLetterPaint.setTextSize(getDp(12));

        float radius = getDp(4);
        // RoundRectShape takes x/y radius pairs for the top-left, top-right, bottom-right and
        // bottom-left corners, so only the two left corners are rounded.
        mShapeDrawable = new ShapeDrawable(new RoundRectShape(
                new float[] { radius, radius, 0, 0, 0, 0, radius, radius },
                null, null));
    }

    private float getDp(int value)
    {
        return value * mDensity;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int height = getHeight();
        int width = getWidth();

        drawBackground(canvas, width, height);

        // Each letter gets an equal slice; a 540 px tall view gives 540 / 27 = 20 px per letter.
        float cellHeight = height / (letterCount * 1.0f);
        // Two thirds of the ascent-to-descent span is used as an approximate glyph height for
        // centring the baseline.
        float fontHeight = (mLetterPaint.getFontMetrics().descent - mLetterPaint
                .getFontMetrics().ascent) * 2 / 3;

        for (int i = 0; i < letterCount; i++)
        {
            float xPos = (width - mLetterPaint.measureText(mHeadLetterList
                    .get(i))) / 2;
            // The baseline sits at the cell top plus (cellHeight + fontHeight) / 2. With 20 px
            // cells and a 12 px fontHeight, "A" (i = 1) is drawn at 20 + 16 = 36.
            canvas.drawText(mHeadLetterList.get(i), xPos, i * cellHeight
                    + (cellHeight + fontHeight) / 2, mLetterPaint);
        }
    }

    private void drawBackground(Canvas canvas, int width, int height)
    {
        if (mIsOnTouch)
        {
            mShapeDrawable.getPaint().setColor(mColorOn);
        }
        else
        {
            mShapeDrawable.getPaint().setColor(mColorOff);
        }

        mShapeDrawable.setBounds(0, 0, width, height);
        mShapeDrawable.draw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        final float y = event.getY();
        final OnLetterChangedListener listener = mOnLetterChangedListener;
        // Maps y to a letter index: y = 250 on a 540 px view gives 250 / 540 * 27 = 12.5, which
        // becomes 12, "L". The cast truncates toward zero, so a y up to one cell above the top
        // still gives 0 ("#").
        final int c = (int) (y / getHeight() * letterCount);

        switch (event.getAction())
        {
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mIsOnTouch = false;
            invalidate();
            break;
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            mIsOnTouch = true;
            // The range check drops touches that leave the strip, e.g. y equal to the height gives
            // 27.
            if (listener != null && c >= 0 && c < letterCount)
            {
                listener.onTouchingLetterChanged(mHeadLetterList.get(c));
            }
            invalidate();
            break;
        // Other actions change no state and only trigger a redraw.
        default:
            invalidate();
        }
        // Returning true for every event keeps this view receiving the rest of the gesture.
        return true;
    }

    private OnLetterChangedListener mOnLetterChangedListener;

    public void setOnLetterChangedListener(
            OnLetterChangedListener onLetterChangedListener)
    {
        this.mOnLetterChangedListener = onLetterChangedListener;
    }

    public interface OnLetterChangedListener
    {
        void onTouchingLetterChanged(String letter);
    }
}
