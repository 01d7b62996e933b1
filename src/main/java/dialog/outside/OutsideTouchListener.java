/*
 * Touch listener for a dialog's window that forwards touches landing outside the dialog's content
 * to Dialog.onTouchEvent as outside events, so the dialog reacts as if the touch missed its
 * window.
 */
package dialog.outside;

import android.app.Dialog;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public final class OutsideTouchListener implements View.OnTouchListener {

    public final Dialog dialog;
    public final int left;
    public final int top;
    public final int touchSlop;

    /**
     * Only the rect's left and top are kept; onTouch adds them to the content view's position to
     * get its bounds.
     */
    public OutsideTouchListener(Dialog dialog, Rect rect) {
        this.dialog = dialog;
        this.left = rect.left;
        this.top = rect.top;
        this.touchSlop = ViewConfiguration.get(dialog.getContext()).getScaledWindowTouchSlop();
    }

    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        View contentView = view.findViewById(android.R.id.content);
        int viewLeft = left + contentView.getLeft();
        int viewRight = viewLeft + contentView.getWidth();
        int viewTop = top + contentView.getTop();
        int viewBottom = viewTop + contentView.getHeight();

        // A touch inside the offset content bounds returns false, so the view handles it normally.
        if (new RectF(viewLeft, viewTop, viewRight, viewBottom).contains(motionEvent.getX(), motionEvent.getY())) {
            return false;
        }

        MotionEvent event = MotionEvent.obtain(motionEvent);
        // The copy keeps the caller's event untouched, and only an up event is relabelled
        // ACTION_OUTSIDE.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            event.setAction(MotionEvent.ACTION_OUTSIDE);
        }

        // Below API 28 the copy becomes a down event at (-slop-1, -slop-1). With a 16-pixel slop
        // that is (-17, -17), which lies past the window edge by more than the slop.
        if (Build.VERSION.SDK_INT < 28) {
            event.setAction(MotionEvent.ACTION_DOWN);
            event.setLocation(-touchSlop - 1, -touchSlop - 1);
        }

        view.performClick();
        return dialog.onTouchEvent(event);
    }
}
