/*
 * Restarts the cards on MainActivity from its static indexes. The measure fragment, when present,
 * starts from brushingIndex. The suggestion card, when present, runs either a brushing ticker over
 * currentList or a driving plan over routineList, chosen by isAdvancing.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.TimerCardFragment;
import ui.notification.VideoPlayerFragment;

public final class MainInitRunnable implements Runnable {
    public final MainActivity activity;

    public MainInitRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {


        TimerCardFragment suggestionCardFragment = this.activity.getSuggestionCardFragment();
        this.activity.getBrushCardFragment();
        VideoPlayerFragment measureFragment = this.activity.getMeasureFragment();

        // Either fragment may be missing, and each one is skipped on its own.
        if (measureFragment != null) {
            measureFragment.startFrom(MainActivity.brushingIndex, false, null);
        }

        // The mode flag selects which list the card is started with.
        if (suggestionCardFragment != null) {
            if (!MainActivity.isAdvancing) {
                suggestionCardFragment.startBrushingTicker(MainActivity.brushingIndex, this.activity.currentList);
            } else {
                suggestionCardFragment.playDrivingPlan(MainActivity.sequenceIndex, this.activity.routineList);
            }
        }
    }
}
