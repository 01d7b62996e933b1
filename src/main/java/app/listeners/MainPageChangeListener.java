package app.listeners;

import androidx.viewpager2.widget.ViewPager2;

import jp.zennolor.teeth.doltz.activity.MainActivity;

/**
 * Holds the MainActivity reference; its page transform leaves the pages as they are.
 */
public final class MainPageChangeListener implements ViewPager2.PageTransformer {

    public MainPageChangeListener(MainActivity a) { activity = a; }

    public final MainActivity activity;

    @Override
    public void transformPage(android.view.View page, float position) {
    }
}
