/*
 * Runnable that refreshes the main screen's suggestion card fragment with the activity's current
 * list and settings. When that fragment is null it does nothing, so running it before the fragment
 * exists has no effect.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.TimerCardFragment;

public final class MainActivityRefresher implements Runnable {
    public final MainActivity activity;

    public MainActivityRefresher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        TimerCardFragment fragment = this.activity.getSuggestionCardFragment();
        if (fragment != null) {
            fragment.bindPlans(this.activity.currentList);
            fragment.updateRunCount(this.activity.currentSettings);
        }
    }
}
