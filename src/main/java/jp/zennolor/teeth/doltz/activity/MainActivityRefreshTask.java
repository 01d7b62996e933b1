/*
 * Resets the main screen's running state: it closes any open dialog and asks the active session to
 * stop. Then, while the static isAdvancing flag is set and the routine list is not empty, it
 * restarts both the video fragment and the timer card at the shared static sequenceIndex.
 */
package jp.zennolor.teeth.doltz.activity;

import ui.notification.TimerCardFragment;
import ui.notification.VideoPlayerFragment;

public final class MainActivityRefreshTask implements Runnable {
    public final MainActivity activity;

    @Override
    public void run() {
        if (activity.dialog != null && activity.dialog.isShowing()) {
            activity.dialog.dismiss();
        }
        if (activity.activeSession != null) {
            activity.activeSession.isStopRequested = true;
        }
        if (MainActivity.isAdvancing && !activity.routineList.isEmpty()) {
            VideoPlayerFragment frag = activity.getMeasureFragment();
            // Either fragment may be absent; each one is skipped on its own.
            if (frag != null) {
                frag.startFrom(MainActivity.sequenceIndex, true, activity.routineList);
            }
            TimerCardFragment timer = activity.getSuggestionCardFragment();
            if (timer != null) {
                timer.playDrivingPlan(MainActivity.sequenceIndex, activity.routineList);
            }
        }
    }

    public MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }
}
