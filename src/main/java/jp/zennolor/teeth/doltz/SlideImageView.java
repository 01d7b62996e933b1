/*
 * A HorizontalScrollView with its scroll bar hidden that ignores user touches unless
 * setTouchEventEnable(true) is called. Since the flag starts false, only code can scroll it by
 * default. It also reports the usable window width for callers that size or animate content.
 */
package jp.zennolor.teeth.doltz;

import android.content.Context;
import android.graphics.Insets;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;

public class SlideImageView extends HorizontalScrollView {
    public Context context;

    /**
     * While false, both touch hooks return false before reaching HorizontalScrollView, so flings
     * and drags are never handled.
     */
    public boolean touchEventEnabled = false;
    public int pendingOffset;
    public int pendingStartX;
    public int pendingEndX;
    public TranslateAnimation slideAnimation;

    public SlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setHorizontalScrollBarEnabled(false);
    }

    public void setTouchEventEnable(boolean enabled) {
        this.touchEventEnabled = enabled;
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        return touchEventEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return touchEventEnabled && super.onTouchEvent(event);
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getDisplayWidth() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Before Android 11 the width comes from the display metrics. From Android 11 the system
        // bar insets are subtracted even when the bars are hidden; for example, bounds of 2400
        // with a 126 px bar on one side give 2274.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            return metrics.widthPixels;
        }
        WindowMetrics windowMetrics = wm.getCurrentWindowMetrics();
        Insets insets = windowMetrics.getWindowInsets()
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

        return windowMetrics.getBounds().width()
                - insets.left
                - insets.right;
    }
}
