/*
 * Lets a CoordinatorLayout child be dragged and flung vertically by changing its top/bottom
 * offset. onInterceptTouchEvent decides on ACTION_DOWN whether a drag starts and takes over moves
 * past the touch slop. onTouchEvent then shifts the offset on each move and, on lift, starts an
 * OverScroller fling that FlingRunnable replays frame by frame. Both handlers and the runnable
 * share the touch fields, the velocity tracker and the scroller, and every offset change goes
 * through clampAndSetTopBottomOffset.
 */
package app.behavior;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import androidx.core.view.ViewCompat;

import androidx.core.math.MathUtils;

public abstract class HeaderBehavior<V extends View> extends ViewOffsetBehavior<V> {
    /**
     * Id of the pointer being tracked, or -1 when none is tracked.
     */
    public int activePointerId = -1;
    public int lastTouchY;
    public int touchSlop = -1;

    public boolean isBeingDragged;

    public OverScroller scroller;

    public VelocityTracker velocityTracker;

    public FlingRunnable flingRunnable;

    /**
     * Lowest offset a drag may reach is the full height upward, so a 200 px view can be dragged to
     * -200.
     */
    public int getMaxDragOffset(V view) {
        return -view.getHeight();
    }

    public int getScrollRange(V view) {
        return view.getHeight();
    }

    /**
     * Always false here, so a drag never starts unless a subclass overrides this.
     */
    public boolean canDragView(V view) {
        return false;
    }

    /**
     * Subtracts dy from the current offset, so a positive dy (finger moving up) moves the view up;
     * returns the pixels consumed.
     */
    public final int scrollRelative(CoordinatorLayout parent, V appBarLayout2, int dy, int minOffset, int maxOffset) {
        return clampAndSetTopBottomOffset(parent, appBarLayout2, getScrollOffset() - dy, minOffset, maxOffset);
    }

    /**
     * Used by the fling: with the extreme int limits, any current offset counts as in range and no
     * clamping happens.
     */
    public final int setTopBottomOffset(CoordinatorLayout parent, V header, int newOffset) {
        return clampAndSetTopBottomOffset(parent, header, newOffset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public int clampAndSetTopBottomOffset(CoordinatorLayout parent, V header, int newOffset, int minOffset, int maxOffset) {
        var curOffset = getTopAndBottomOffset();
        var consumed = 0;
        // The offset moves only when minOffset is non-zero and the current offset already lies
        // within the range; otherwise nothing changes and 0 is returned. For example, current 0,
        // new -50 and range -200..0 give offset -50 and consumed 50.
        if (minOffset != 0 && curOffset >= minOffset && curOffset <= maxOffset) {
            var offset = MathUtils.clamp(newOffset, minOffset, maxOffset);
            if (curOffset != offset) {
                setTopAndBottomOffset(offset);
                consumed = curOffset - offset;
            }
        }
        return consumed;
    }

    public void onFlingFinished(CoordinatorLayout parent, V layout) {
    }

    public int getScrollOffset() {
        return getTopAndBottomOffset();
    }

    public HeaderBehavior() {
        super();
    }

    public HeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (touchSlop < 0) {
            touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }
        // While a drag is active, a move more than the slop away from the last y is intercepted,
        // so later events reach onTouchEvent.
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isBeingDragged) {
            var i = activePointerId;
            if (i == -1) {
                return false;
            }
            var pointerIndex = ev.findPointerIndex(i);
            if (pointerIndex == -1) {
                return false;
            }
            var y = (int) ev.getY(pointerIndex);
            if (Math.abs(y - lastTouchY) > touchSlop) {
                lastTouchY = y;
                return true;
            }
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            activePointerId = MotionEvent.INVALID_POINTER_ID;
            var x = (int) ev.getX();
            var y = (int) ev.getY();
            // A drag starts only when the subclass allows it and the touch lands inside the child.
            isBeingDragged = canDragView(child) && parent.isPointInChildBounds(child, x, y);
            if (isBeingDragged) {
                lastTouchY = y;
                activePointerId = ev.getPointerId(0);
                if (velocityTracker == null) {
                    velocityTracker = VelocityTracker.obtain();
                }
                var overScroller = scroller;
                // A touch during a running fling stops it and intercepts at once, so the finger
                // catches the moving view.
                if (overScroller != null && !overScroller.isFinished()) {
                    scroller.abortAnimation();
                    return true;
                }
            }
        }
        var vt = velocityTracker;
        if (vt != null) {
            vt.addMovement(ev);
        }
        return false;
    }

    @Override
    public final boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        var action = ev.getActionMasked();
        var canceled = false;
        switch (action) {
            case MotionEvent.ACTION_UP: {
                var vt = velocityTracker;
                if (vt != null) {
                    vt.addMovement(ev);
                    // Units of 1000 give the velocity in pixels per second, the unit
                    // OverScroller.fling takes.
                    velocityTracker.computeCurrentVelocity(1000);
                    var velocity = velocityTracker.getYVelocity(activePointerId);
                    canceled = true;
                    var minOffset = -getScrollRange(child);

                    var fling = flingRunnable;
                    if (fling != null) {
                        child.removeCallbacks(fling);
                        flingRunnable = null;
                    }
                    if (scroller == null) {
                        scroller = new OverScroller(child.getContext());
                    }
                    // Flings from the current offset with y bounds -getScrollRange(child)..0 and
                    // no horizontal motion.
                    scroller.fling(0, getTopAndBottomOffset(), 0, Math.round(velocity), 0, 0, minOffset, 0);
                    // If the fling has no further frames, the end callback runs at once instead of
                    // posting a runnable.
                    if (scroller.computeScrollOffset()) {
                        flingRunnable = new FlingRunnable(parent, child);
                        ViewCompat.postOnAnimation(child, flingRunnable);
                    } else {
                        onFlingFinished(parent, child);
                    }
                }
            }
            // an up event flings first, then ends the drag like a cancel
            case MotionEvent.ACTION_CANCEL: {
                isBeingDragged = false;
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                var vt2 = velocityTracker;
                if (vt2 != null) {
                    vt2.recycle();
                    velocityTracker = null;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                var pointerIndex2 = ev.findPointerIndex(activePointerId);
                if (pointerIndex2 == -1) {
                    return false;
                }
                var y = (int) ev.getY(pointerIndex2);
                var dy = lastTouchY - y;
                lastTouchY = y;
                // Moves within getMaxDragOffset(child)..0. For example, last y 300 and new y 280
                // give dy 20, and offset 0 becomes -20.
                scrollRelative(parent, child, dy, getMaxDragOffset(child), 0);
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final var pointerIndex = ev.getActionIndex();
                // Switches to index 1 when the pointer at index 0 lifted, otherwise to index 0;
                // adding 0.5 rounds the y.
                final var newPointerIndex = pointerIndex == 0 ? 1 : 0;
                activePointerId = ev.getPointerId(newPointerIndex);
                lastTouchY = (int) (ev.getY(newPointerIndex) + 0.5f);
                break;
            }
        }
        var vt = velocityTracker;
        if (vt != null) {
            vt.addMovement(ev);
        }
        return isBeingDragged || canceled;
    }

    public final class FlingRunnable implements Runnable {
        public final V child;
        public final CoordinatorLayout parent;

        public FlingRunnable(CoordinatorLayout parent, V child) {
            this.parent = parent;
            this.child = child;
        }

        @Override
        public final void run() {
            if (child != null) {
                var overScroller = scroller;
                if (overScroller != null) {
                    // Each frame copies the scroller's current y into the offset and reposts
                    // itself until the scroller finishes, then calls onFlingFinished.
                    if (overScroller.computeScrollOffset()) {
                        var currentY = scroller.getCurrY();
                        setTopBottomOffset(parent, child, currentY);
                        ViewCompat.postOnAnimation(child, this);
                    } else {
                        onFlingFinished(parent, child);
                    }
                }
            }
        }
    }
}
