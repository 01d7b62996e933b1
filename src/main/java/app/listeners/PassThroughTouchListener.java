/*
 * Touch listener that returns false for every event, so the view's own touch handling and click
 * listeners still run; the shared INSTANCE can serve any number of views.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;

/**
 * タッチイベントを消費せずに下流へ流すタッチリスナー。
 */
public final class PassThroughTouchListener implements View.OnTouchListener {

    public static final PassThroughTouchListener INSTANCE = new PassThroughTouchListener();

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return false;
    }
}
