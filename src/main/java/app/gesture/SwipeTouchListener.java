package app.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import brushcheck.BrushCheckManager;

/**
 * Turns a horizontal fling on the view into onSwipeLeft / onSwipeRight of the callback. A fling
 * counts when it moves farther sideways than up or down, by more than SWIPE_DISTANCE pixels.
 */
public final class SwipeTouchListener implements View.OnTouchListener {
    public static final float SWIPE_DISTANCE = 100f;

    public final BrushCheckManager.Callback callback;
    private GestureDetector detector;

    public SwipeTouchListener(BrushCheckManager.Callback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector == null) {
            detector = new GestureDetector(v.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    if (e1 == null) return false;
                    float dx = e2.getX() - e1.getX();
                    float dy = e2.getY() - e1.getY();
                    if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) <= SWIPE_DISTANCE) return false;
                    if (dx < 0) callback.onSwipeLeft();
                    else callback.onSwipeRight();
                    return true;
                }
            });
        }
        return detector.onTouchEvent(event);
    }
}
