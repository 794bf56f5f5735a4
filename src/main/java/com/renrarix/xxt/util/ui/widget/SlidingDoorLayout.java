/*
 * A horizontal LinearLayout that slides its content by scrolling itself, with three statuses: left
 * at scrollX +mMaxScrollDistance, center at 0 and right at −mMaxScrollDistance. setLeftPage,
 * moveToLeft and moveToRight step between statuses under two disable flags, animating through the
 * shared Scroller that computeScroll drives frame by frame. When finger moving is enabled,
 * dispatchTouchEvent takes horizontal drags itself, sends children a cancel, and on release snaps
 * to one of mPageSize pages using velocity or distance. onScrollChanged reports leaving and
 * reaching each status to the OnStatusListener and keeps the child-disable flag.
 */
package com.renrarix.xxt.util.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renrarix.xxt.util.android.NormalUtil;

public class SlidingDoorLayout extends LinearLayout {
    /**
     * Called from onScrollChanged: onStartMoveTo when scrollX leaves 0 toward a side,
     * onAlreadyMoveTo once per arrival at a status.
     */
    public interface OnStatusListener{
        void onStartMoveTo(int status);
        void onAlreadyMoveTo(int status);
    }

    /**
     * moveToLeft and moveToRight change the status by one, so these values must stay consecutive
     * in this order.
     */
    public static final int STATUS_LEFT = 1;
    public static final int STATUS_CENTER = 2;
    public static final int STATUS_RIGHT = 3;

    /**
     * 快速滑动的速度阈值
     */
    private static final int SNAP_VELOCITY = 1000;

    /**
     * 横向与纵向移动距离的最小比例
     */
    private static final float SCROLL_PERCENT = 1.5f;

    /**
     * 当前的页码
     */
    private int mCurrentPageNumber;
    /**
     * 当前的状态
     */
    private int mLayoutStatus = STATUS_CENTER;

    /**
     * 上一次监听器到达的状态
     */
    private int mListenerAlreadyStatus = STATUS_CENTER;

    /**
     * 最后触摸到的点 X
     */
    private float mLastMotionX;

    /**
     * 最后触摸到的点 Y
     */
    private float mLastMotionY;

    /**
     * 页数
     */
    private int mPageSize = 2;

    /**
     * 最大滚动距离
     */
    private int mMaxScrollDistance;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 滚动类
     */
    private Scroller mScroller;

    /**
     * 速度跟踪器
     */
    private VelocityTracker mVelocityTracker;

    /**
     * Set and cleared only in onScrollChanged while a listener is attached, or through the setter;
     * this class only exposes it.
     */
    private boolean mIsChildViewDisable;

    /**
     * True by default, so moveToRight cannot leave center until enabled; going from left back to
     * center is never blocked.
     */
    private boolean mIsDisableMoveRight = true;

    /**
     * Blocks setLeftPage and the center-to-left step of moveToLeft; the right-to-center step still
     * works.
     */
    private boolean mIsDisableMoveLeft = false;

    private OnStatusListener mOnStatusListener;

    /**
     * True from the first accepted drag move until the release, cancel or fall-through handling in
     * dispatchTouchEvent.
     */
    private boolean mIsMoving;

    /**
     * False by default; until it is set, dispatchTouchEvent keeps only the tap check at its top
     * and passes everything else to the children.
     */
    private boolean mCanMoveByFigure;

    public SlidingDoorLayout(Context context) {
        this(context, null);
    }

    public SlidingDoorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(HORIZONTAL);
        mContext = context;
        mScroller = new Scroller(context);
        // One side's offset defaults to the screen width. Because the tap check in
        // dispatchTouchEvent subtracts it from the same width, that tap strip starts out zero
        // wide.
        mMaxScrollDistance = NormalUtil.getScreenWidth(context);
    }

    /**
     * Does not move the current scroll; it affects later moves, snapping, the drag clamp and the
     * tap strip. It must not be 0, as snapToPageAuto divides by it.
     */
    public void setMaxScrollDistance(int maxScrollDistance){
        mMaxScrollDistance = maxScrollDistance;
    }

    public void setLeftPage() {
        if(mIsDisableMoveLeft)
            return;

        // Jumps without animation; the Scroller does not run, but onScrollChanged still reports
        // the change.
        scrollTo(mMaxScrollDistance, 0);
        mLayoutStatus = STATUS_LEFT;
    }

    public void moveToLeft(){
        if(mLayoutStatus == STATUS_LEFT){
            return;
        }

        // The check order keeps each call to a single step: after center-to-left the right check
        // fails. If the checks were swapped, a call made at right would pass through center to
        // left at once.
        if(mLayoutStatus == STATUS_CENTER && !mIsDisableMoveLeft){
            moveToPosition(mMaxScrollDistance);
            mLayoutStatus--;
        }

        if(mLayoutStatus == STATUS_RIGHT){
            moveToPosition(0);
            mLayoutStatus--;
        }
    }

    public void moveToRight(){
        if(mLayoutStatus == STATUS_RIGHT){
            return;
        }

        if(mLayoutStatus == STATUS_CENTER && !mIsDisableMoveRight){
            moveToPosition(-mMaxScrollDistance);
            mLayoutStatus++;
        }

        if(mLayoutStatus == STATUS_LEFT){
            moveToPosition(0);
            mLayoutStatus++;
        }
    }

    private void moveToPosition(int position){
        // Animates from the current scrollX to position over 500 ms; invalidate leads to
        // computeScroll, which applies each frame.
        mScroller.startScroll(getScrollX(), 0, -getScrollX() + position, 0, 500);
        invalidate();
    }

    /**
     * 滚动到最接近的页码
     */
    public void snapToPageAuto() {
        // Rounds scrollX to the nearest page: with a distance of 1080, 600 gives (600+540)/1080 =
        // 1 and 500 gives 0. Division truncates toward zero, so −600 also gives 0, and the clamp
        // to 0 only acts from −1620 down.
        int tmpPageNumber = (getScrollX() + mMaxScrollDistance / 2) / mMaxScrollDistance;
        if (tmpPageNumber < 0) {
            tmpPageNumber = 0;
        }
        snapToPage(tmpPageNumber > mPageSize - 1 ? mPageSize - 1 : tmpPageNumber);
    }

    /**
     * 滚动到指定页码
     *
     * @param pageNumber 页码
     */
    public void snapToPage(int pageNumber) {
        // dx is the gap to pageNumber × mMaxScrollDistance. The run lasts 2 ms per pixel, so 300
        // px takes 600 ms and 0 px ends at once. mLayoutStatus is not changed here.
        int dx = pageNumber * mMaxScrollDistance - getScrollX();
        mCurrentPageNumber = pageNumber;

        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        invalidate();
    }

    private boolean isCanMove(int dx, int dy) {
        int absDx = Math.abs(dx);
        int absDy = Math.abs(dy);
        // The move must be at least 1.5 times as wide as it is tall: dx 30 with dy 20 passes, dx
        // 29 fails. A move without width fails.
        if (0 == absDx || absDx < absDy * SCROLL_PERCENT) {
            return false;
        }

        // dx above 0 means the finger moved left and the content moves forward; at scrollX 0 or
        // below, a rightward finger is refused.
        if (getScrollX() <= 0 && dx < 0) {
            return false;
        }

        // The upper edge is the last child's offset: with two children and a distance of 1080,
        // scrollX 1080 refuses any further leftward finger move.
        if (getScrollX() >= mMaxScrollDistance * (getChildCount() - 1) && dx > 0) {
            return false;
        }

        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // While at left, a down within the leftmost (screen width − mMaxScrollDistance) pixels
        // returns to center and is consumed. This check runs even when finger moving is off.
        if(MotionEvent.ACTION_DOWN == event.getAction() && event.getX() < NormalUtil.getScreenWidth(mContext) - mMaxScrollDistance && mLayoutStatus == STATUS_LEFT) {
            moveToRight();
            return true;
        }

        if(!mCanMoveByFigure){
            return super.dispatchTouchEvent(event);
        }

        final int action = event.getAction();
        final float x = event.getX();
        final float y = event.getY();

        int dx;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (null == mVelocityTracker) {
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(event);
                }

                // Stops a running snap so the drag continues from where the content is now.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mLastMotionX = x;
                mLastMotionY = y;
                // Children still get the down, so taps on them work until a drag starts.
                super.dispatchTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the last accepted point, which only moves when a move is accepted,
                // so small moves add up until they pass isCanMove.
                dx = (int)(mLastMotionX - x);
                int dy = (int)(mLastMotionY - y);
                if (isCanMove(dx, dy)) {
                    mIsMoving = true;
                    if (null != mVelocityTracker) {
                        mVelocityTracker.addMovement(event);
                    }
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // The clamps below keep every drag inside 0 to (mPageSize − 1) ×
                    // mMaxScrollDistance, for example 0 to 1080 with two pages; from the right
                    // offset, a drag jumps to 0.
                    scrollBy(dx, 0);
                    if (getScrollX() < 0) {
                        scrollTo(0, 0);
                    }

                    if (getScrollX() > (mPageSize - 1) * mMaxScrollDistance) {
                        scrollTo((mPageSize - 1) * mMaxScrollDistance, 0);
                    }

                    // Any accepted drag resets the status to center, even when the drag ends at
                    // the left offset.
                    mLayoutStatus = STATUS_CENTER;
                }
                if(mIsMoving) {
                    // Once dragging, children get this move as a cancel so they drop their pressed
                    // state; the event object itself is changed.
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(event);
                    return true;
                }
                // 未发生横向滑动时按抬起处理，吸附到页面

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reached on release, on cancel and on a move that has not started a drag.
                mIsMoving = false;

                // Velocity is in pixels per second and positive for a rightward finger. Once an
                // earlier fall-through move has recycled the tracker, it stays 0, and only the 200
                // px test can pick a neighbour page.
                int velocityX = 0;
                if (null != mVelocityTracker) {
                    mVelocityTracker.addMovement(event);
                    mVelocityTracker.computeCurrentVelocity(SNAP_VELOCITY);
                    velocityX = (int)mVelocityTracker.getXVelocity();
                }
                // Fast or long rightward motion goes back one page: at page 1, a release at 1500
                // px/s snaps to page 0. The neighbour is taken only if the last stretch passes
                // isCanMove or is under 5 px tall; otherwise the nearest page wins.
                if ((velocityX > SNAP_VELOCITY || (x - mLastMotionX > 200)) && mCurrentPageNumber > 0) { // 往右速度快
                    dx = (int)(mLastMotionX - x);
                    dy = (int)(mLastMotionY - y);
                    if (isCanMove(dx, dy) || Math.abs(dy) < 5) {
                        snapToPage(mCurrentPageNumber - 1);
                    }
                    else {
                        snapToPageAuto();
                    }
                }
                else if ((velocityX < -SNAP_VELOCITY || (x - mLastMotionX < -200)) && mCurrentPageNumber < mPageSize - 1) { // 往左速度快
                    dx = (int)(mLastMotionX - x);
                    dy = (int)(mLastMotionY - y);
                    if (isCanMove(dx, dy) || Math.abs(dy) < 5) {
                        snapToPage(mCurrentPageNumber + 1);
                    }
                    else {
                        snapToPageAuto();
                    }
                }
                else {
                    snapToPageAuto();
                }
                // Released here so the next down obtains a fresh tracker.
                if (null != mVelocityTracker) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                // Children get the up or cancel so they can finish their own handling.
                super.dispatchTouchEvent(event);
                break;
            default:
                super.dispatchTouchEvent(event);
                break;
        }

        // Consumes every event while finger moving is on, even when no child handled it.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame moves to the Scroller's position and asks for another frame until the run
        // ends.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        else {
            super.computeScroll();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener attached, nothing here runs, so the child-disable flag and the last
        // reported arrival keep their values.
        if(mOnStatusListener != null){
            // onStartMoveTo fires when scrollX leaves or crosses 0 toward a side. The
            // children-disabled flag stays set until scrollX returns to exactly 0. The left
            // status is the content moved left, as moveToLeft scrolls it.
            if(oldl <= 0 & l > 0){
                mOnStatusListener.onStartMoveTo(STATUS_LEFT);
                mIsChildViewDisable = true;
            }

            if(oldl >= 0 & l < 0){
                mOnStatusListener.onStartMoveTo(STATUS_RIGHT);
                mIsChildViewDisable = true;
            }

            // An arrival needs scrollX exactly at 0 or ±mMaxScrollDistance; mListenerAlreadyStatus
            // makes each arrival reported once until another status is reached.
            if(l == mMaxScrollDistance){
                if(mListenerAlreadyStatus != STATUS_LEFT) {
                    mListenerAlreadyStatus = STATUS_LEFT;
                    mOnStatusListener.onAlreadyMoveTo(STATUS_LEFT);
                }
            }

            if(l == 0){
                if(mListenerAlreadyStatus != STATUS_CENTER) {
                    mListenerAlreadyStatus = STATUS_CENTER;
                    mOnStatusListener.onAlreadyMoveTo(STATUS_CENTER);
                }
                // Back at exactly 0, the children are enabled again, whether or not center had
                // already been reported.
                mIsChildViewDisable = false;
            }

            if(l == -mMaxScrollDistance){
                if(mListenerAlreadyStatus != STATUS_RIGHT) {
                    mListenerAlreadyStatus = STATUS_RIGHT;
                    mOnStatusListener.onAlreadyMoveTo(STATUS_RIGHT);
                }
            }
        }
    }

    public OnStatusListener getOnStatusListener() {
        return mOnStatusListener;
    }

    public void setOnStatusListener(OnStatusListener onStatusListener) {
        mOnStatusListener = onStatusListener;
    }

    public boolean isChildViewDisable() {
        return mIsChildViewDisable;
    }

    public void setChildViewDisable(boolean childViewDisable) {
        mIsChildViewDisable = childViewDisable;
    }

    public boolean isDisableMoveRight() {
        return mIsDisableMoveRight;
    }

    public void setDisableMoveRight(boolean disableMoveRight) {
        mIsDisableMoveRight = disableMoveRight;
    }

    public boolean isDisableMoveLeft() {
        return mIsDisableMoveLeft;
    }

    public void setDisableMoveLeft(boolean disableMoveLeft) {
        mIsDisableMoveLeft = disableMoveLeft;
    }

    public boolean isStatusCenter(){
        return mLayoutStatus == STATUS_CENTER;
    }

    public boolean isCanMoveByFigure() {
        return mCanMoveByFigure;
    }

    public void setCanMoveByFigure(boolean canMoveByFigure) {
        mCanMoveByFigure = canMoveByFigure;
    }
}
