package app.listeners;

import androidx.viewpager2.widget.ViewPager2;

import jp.zennolor.teeth.doltz.activity.MainActivity;

/**
 * Holds the MainActivity reference; the class body declares no overrides.
 */
public final class MainPageChangeListener implements ViewPager2.g_2 {

    public MainPageChangeListener(MainActivity a) { activity = a; }

    public final MainActivity activity;

}
