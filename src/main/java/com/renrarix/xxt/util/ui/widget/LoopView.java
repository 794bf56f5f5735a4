/*
 * A horizontal carousel that cycles endlessly through an adapter's items using at most three page
 * views (previous, current, next), each maxScrollDistance wide, with the scroll parked on the
 * middle one. Drags, flings and the timed MSG_NEXT message animate the Scroller toward page 0 or
 * page 2. When the animation settles on either edge, computeScroll moves position by one, rebinds
 * the recycled views through refreshChilds, and jumps back to the middle without animation. The
 * adapter's data observer rebuilds the children on every change.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renrarix.xxt.util.io.HandlerCallback;

import java.util.ArrayList;
import java.util.List;

import com.renrarix.xxt.util.io.NormalHandler;

public class LoopView extends LinearLayout implements HandlerCallback
{
    public static final int MSG_NEXT = 1;
    private static final float SCROLL_PERCENT = 1.5f;
    /**
     * Used twice: as the unit for computeCurrentVelocity, giving pixels per second, and as the
     * fling threshold of 1000 px/s.
     */
    private static final int SNAP_VELOCITY = 1000;
    /**
     * Page width in pixels; page k sits at scrollX = k * maxScrollDistance, so the valid range is
     * 0 to 2 * maxScrollDistance.
     */
    private int maxScrollDistance;
    private Scroller scroller;
    private float lastMotionX, lastMotionY;
    private VelocityTracker velocityTracker;
    private boolean isMoving;
    private BaseAdapter adapter;
    /**
     * The adapter index shown on the middle page; it changes only in computeScroll, setPosition
     * and the clamp in refreshView.
     */
    private int position;
    private boolean autoScroll = true;
    private boolean scrollEnable = true;
    /**
     * True from snapToPage until the scroller finishes, which lets touch handling continue during
     * an animation even when scrollEnable is false.
     */
    private boolean scrolling = false;
    private OnSelectedPositionListener onSelectedPositionListener;
    private NormalHandler<HandlerCallback> handler;
    private boolean isChildViewDisable;
    /**
     * Views made by initChilds, in child order. refreshChilds ignores getView's return value, so
     * the adapter must update the convertView it is passed.
     */
    private List<View> recycleViews = new ArrayList<View>();
    private DataSetObserver dataObserver = new DataSetObserver()
    {
        public void onChanged()
        {
            refreshView(true);
        }

        public void onInvalidated()
        {
            refreshView(true);
        };
    };

    public void setAutoScroll(boolean autoScroll)
    {
        this.autoScroll = autoScroll;
    }

    public void setScrollEnable(boolean scrollEnable)
    {
        this.scrollEnable = scrollEnable;
    }

    public boolean isChildViewDisable()
    {
        return isChildViewDisable;
    }

    public void setChildViewDisable(boolean isChildViewDisable)
    {
        this.isChildViewDisable = isChildViewDisable;
    }

    public OnSelectedPositionListener getOnSelectedPositionListener()
    {
        return onSelectedPositionListener;
    }

    public void setOnSelectedPositionListener(OnSelectedPositionListener onSelectedPositionListener)
    {
        this.onSelectedPositionListener = onSelectedPositionListener;
    }

    public LoopView(Context context)
    {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        scroller = new Scroller(context);
        handler = new NormalHandler<HandlerCallback>(this);
    }

    public void setAdapter(BaseAdapter adapter, int maxScrollDistance)
    {
        if (this.adapter != null)
        {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null)
        {
            adapter.registerDataSetObserver(dataObserver);
        }
        this.maxScrollDistance = maxScrollDistance;
        refreshView(true);
    }

    private void refreshView(boolean init)
    {
        // Clamps position after the data shrinks: position 4 with a new count of 3 becomes 2, and
        // a count of 0 gives 0.
        if (position >= adapter.getCount())
            position = Math.max(adapter.getCount() - 1, 0);
        if (init)
        {
            recycleViews.clear();
            removeAllViews();
            initChilds();
        }
        refreshChilds();
    }

    private void initChilds()
    {
        // Runs for i = -1, 0, 1 while i < count - 1 or count is 2. A count of 0 makes no views, 1
        // makes one, and 2 or more make three. The initial items are count-1, 0, 1; refreshChilds
        // then rebinds them to the real position.
        for (int i = -1; i < 2 && (i < adapter.getCount() - 1 || adapter.getCount() == 2); i++)
        {
            int pos = 0;
            if (i < 0)
            {
                pos = adapter.getCount() - 1;
            }
            else if (i < adapter.getCount())
            {
                pos = i;
            }
            View view = adapter.getView(pos, null, this);
            recycleViews.add(view);
            view.setLayoutParams(new LayoutParams(maxScrollDistance, LayoutParams.MATCH_PARENT));
            addView(view);
        }
        // With one item the single view stays at scroll 0; otherwise start on the middle page.
        if (adapter.getCount() > 1)
            scrollTo(maxScrollDistance, 0);

        // Removes any pending advance first, so repeated rebuilds leave only one timer queued,
        // firing 5000 ms later.
        handler.removeMessages(MSG_NEXT);
        if (adapter.getCount() > 1 && autoScroll)
            handler.sendEmptyMessageDelayed(MSG_NEXT, 5000);

        if (onSelectedPositionListener != null && adapter != null && adapter.getCount() > 0)
        {
            onSelectedPositionListener.onSelectPosition(position);
        }
    }

    private void refreshChilds()
    {
        // Uses the same loop bounds as initChilds so that recycleViews.get(i + 1) exists. With 5
        // items, position 0 binds items 4, 0, 1 and position 4 binds 3, 4, 0.
        for (int i = -1; i < 2 && (i < adapter.getCount() - 1 || adapter.getCount() == 2); i++)
        {
            int pos = position + i;
            if (position + i < 0)
            {
                pos = adapter.getCount() - 1;
            }
            else if (position + i >= adapter.getCount())
            {
                pos = 0;
            }
            adapter.getView(pos, recycleViews.get(i + 1), this);
        }
    }

    public void snapToPageAuto()
    {
        // Rounds to the nearest page: with a 300 px width, scrollX 460 gives (460 + 150) / 300 = 2
        // and 440 gives 1. The result is clamped to 0–2.
        int index = (getScrollX() + maxScrollDistance / 2) / maxScrollDistance;
        if (index < 0)
        {
            index = 0;
        }
        snapToPage(index > 2 ? 2 : index);
    }

    public void snapToPage(int index)
    {
        int dx, pos;
        // The neighbouring item is reported as soon as the animation starts; a snap to page 1
        // reports nothing, and position itself changes only when computeScroll sees the scroll
        // settle.
        if (onSelectedPositionListener != null)
        {
            if (index == 0)
            {
                pos = position - 1;
                if (pos < 0)
                    pos = adapter.getCount() - 1;
                onSelectedPositionListener.onSelectPosition(pos);
            }
            else if (index == 2)
            {
                pos = position + 1;
                if (pos >= adapter.getCount())
                    pos = 0;
                onSelectedPositionListener.onSelectPosition(pos);
            }
        }
        dx = maxScrollDistance * index - getScrollX();
        scrolling = true;
        // The duration is 2 ms per pixel, so a 300 px move takes 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, 2 * Math.abs(dx));
        invalidate();
    }

    /**
     * Only rebinds the views, with no scroll and no listener call. The value should lie in
     * 0..count-1, because refreshChilds wraps only one step past either end.
     */
    public void setPosition(int position)
    {
        this.position = position;
        if (this.adapter != null)
        {
            refreshChilds();
        }
    }

    private boolean isCanMove(int dx, int dy)
    {
        // dx is positive when the finger moves left; these checks stop a drag past the first or
        // last child.
        if (getScrollX() <= 0 && dx < 0) { return false; }
        if (getScrollX() >= (getChildCount() - 1) * maxScrollDistance && dx > 0)
            return false;
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        int action;
        int velocityX;
        int dx, dy;
        float x, y;
        // With no adapter or a single item there is nothing to page, so touches go straight to the
        // children.
        if (adapter == null || adapter.getCount() <= 1)
            return super.dispatchTouchEvent(event);
        if (!scrollEnable && !scrolling)
            return super.dispatchTouchEvent(event);
        action = event.getAction();
        x = event.getX();
        y = event.getY();
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            if (velocityTracker == null)
            {
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(event);
            }
            // Stops any running snap so the drag continues from the current offset.
            if (!scroller.isFinished())
            {
                scroller.abortAnimation();
            }
            lastMotionX = x;
            lastMotionY = y;
            super.dispatchTouchEvent(event);
            break;
        case MotionEvent.ACTION_MOVE:
            dx = (int) (lastMotionX - x);
            dy = (int) (lastMotionY - y);
            if (isCanMove(dx, dy))
            {
                isMoving = true;
                if (velocityTracker != null)
                    velocityTracker.addMovement(event);
                lastMotionX = x;
                lastMotionY = y;
                scrollBy(dx, 0);
                // Keeps the offset within the three pages even if one move overshoots.
                if (getScrollX() < 0)
                    scrollTo(0, 0);
                if (getScrollX() > maxScrollDistance * 2)
                    scrollTo(maxScrollDistance * 2, 0);
            }
            if (isMoving)
            {
                // Once a drag has started, moves under 5 px on both axes pass through unchanged.
                // Larger ones reach the children as ACTION_CANCEL so that they do not treat the
                // gesture as a press.
                if (Math.abs(dx) < 5 && Math.abs(dy) < 5)
                {
                    return super.dispatchTouchEvent(event);
                }
                event.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(event);
                break;
            }
            // a move that cannot scroll is handled like the end of the gesture
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            isMoving = false;
            velocityX = 0;
            if (velocityTracker != null)
            {
                velocityTracker.addMovement(event);
                velocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
                velocityX = (int) velocityTracker.getXVelocity();
            }
            // Positive velocity means the finger moved right, toward the previous page.
            // lastMotionX is updated on every accepted move, so the 200 px test measures only the
            // distance since the last accepted move, not since the gesture began.
            if (velocityX > SNAP_VELOCITY || x - lastMotionX > 200)
            {
                dx = (int) (lastMotionX - x);
                dy = (int) (lastMotionY - y);
                // If the drag cannot continue that way and has drifted at least 5 px vertically,
                // the view settles on the nearest page instead of flipping.
                if (!isCanMove(dx, dy) && Math.abs(dy) >= 5)
                {
                    snapToPageAuto();
                }
                else
                {
                    snapToPage(0);
                }
            }
            else if (velocityX < -SNAP_VELOCITY || x - lastMotionX < -200)
            {
                dx = (int) (lastMotionX - x);
                dy = (int) (lastMotionY - y);
                if (!isCanMove(dx, dy) && Math.abs(dy) >= 5)
                {
                    snapToPageAuto();
                }
                else
                {
                    snapToPage(2);
                }
            }
            else
            {
                // A slow, short release settles on whichever page is nearest.
                snapToPageAuto();
            }
            if (velocityTracker != null)
            {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            super.dispatchTouchEvent(event);
            break;
        default:
            super.dispatchTouchEvent(event);
            break;
        }
        return true;
    }

    public void computeScroll()
    {
        // While animating, apply the next offset and request another frame.
        if (scroller.computeScrollOffset())
        {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
        else
        {
            super.computeScroll();
            scrolling = false;
            if (getScrollX() % maxScrollDistance == 0 && adapter != null && adapter.getCount() > 1)
            {
                // Settling on page 0 means the previous item is now current. With 3 items,
                // position 0 becomes 2. The views are rebound and the scroll jumps back to the
                // middle so that a neighbour exists on both sides again.
                if (getScrollX() == 0)
                {
                    position--;
                    if (position < 0)
                        position = adapter.getCount() - 1;
                    refreshChilds();
                    scrollTo(maxScrollDistance, 0);
                }
                else if (getScrollX() == maxScrollDistance * 2)
                {
                    position++;
                    if (position >= adapter.getCount())
                        position = 0;
                    refreshChilds();
                    scrollTo(maxScrollDistance, 0);
                }
            }
        }
    }

    public interface OnSelectedPositionListener
    {
        void onSelectPosition(int pos);
    }

    @Override
    public void handleMessage(Message msg)
    {
        // Advances one page and queues the next step 5000 ms later. Once autoScroll is cleared,
        // the next message is ignored and the chain stops.
        if (msg.what == MSG_NEXT && autoScroll)
        {
            snapToPage(2);
            handler.removeMessages(MSG_NEXT);
            handler.sendEmptyMessageDelayed(MSG_NEXT, 5000);
        }
    }
}
