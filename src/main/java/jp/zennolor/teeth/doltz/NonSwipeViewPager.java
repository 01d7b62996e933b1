/*
 * A ViewPager whose swiping can be switched off through pagingEnabled. When the flag is false,
 * both touch hooks return false without calling the superclass, so dragging cannot change pages.
 */
package jp.zennolor.teeth.doltz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * スワイプ無効なViewPagerの定義
 */

public class NonSwipeViewPager extends ViewPager {

    public boolean pagingEnabled = true;

    public NonSwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * イベントの伝達を無効
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {
        // The short-circuit keeps the superclass from ever seeing the event, so no drag tracking
        // starts while paging is disabled.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /**
     * イベントの受取り無効
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    /**
     * 値の設定
     */
    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }
}
