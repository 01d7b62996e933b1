/*
 * Runnable that resets the views of the main screen's brush card fragment. When the activity
 * returns no such fragment, the reset is skipped.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.MirrorFragment;

public final class MainActivityStatusRefresher implements Runnable {
    public final MainActivity activity;

    public MainActivityStatusRefresher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        MirrorFragment fragment = this.activity.getBrushCardFragment();
        if (fragment != null) {
            fragment.resetViews();
        }
    }
}
