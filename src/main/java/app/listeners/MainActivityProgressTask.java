/*
 * Runnable that passes a progress value and an animation flag to the main activity's measure
 * fragment, doing nothing if that fragment is null.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.VideoPlayerFragment;

public final class MainActivityProgressTask implements Runnable {
    public final MainActivity activity;

    public final boolean animated;

    public final float progress;

    public MainActivityProgressTask(MainActivity mainActivity, float progress, boolean animated) {
        this.activity =  mainActivity;;
        this.progress = progress;
        this.animated = animated;
    }

    @Override
    public void run() {
        MainActivity mainActivity = activity;

        // The fragment is looked up when the task runs, not when it is constructed.
        VideoPlayerFragment measureFragment = mainActivity.getMeasureFragment();
        if (measureFragment != null) {
            measureFragment.setSpeed2(progress, animated);
        }
    }
}
