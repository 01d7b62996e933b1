/*
 * Makes a ScrollView hand each touch sequence that starts on the attached view to that view, while
 * the view still handles the touch itself.
 */
package jp.zennolor.teeth.doltz;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public final class ScrollTouchListener implements View.OnTouchListener {

    private final ScrollView scrollView;

    public ScrollTouchListener(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        scrollView.requestDisallowInterceptTouchEvent(true);
        return false;
    }

}
