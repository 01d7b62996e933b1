/*
 * Layout listener that waits for MainActivity's viewPager to hold two or more children, then
 * applies setCardPosition for the current item and unregisters.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainPagerLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {

    public MainPagerLayoutListener(MainActivity a) { activity = a; }

    @Override
    public void onGlobalLayout() {
        // With fewer children it stays registered and checks again on the next layout pass.
        if (activity.viewPager.getChildCount() >= 2) {
            activity.setCardPosition(activity.viewPager.getCurrentItem());
            activity.viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }

    public final MainActivity activity;

}
