/*
 * Resets MainActivity's brushing state when run: it flags any running session to stop, stops and
 * resets brushingMonitor, starts over with initSession(true), clears the measure fragment's
 * playing flag and closes an open dialog. In BLE mode it also refreshes bleManager and releases
 * the sensor. The final UI refresh is posted through runOnUiThread, so the runnable can run off
 * the main thread, and it is skipped when isActivityActive is false.
 */
package jp.zennolor.teeth.doltz.activity;

import app.listeners.MainActivityRefresher;

import ui.notification.VideoPlayerFragment;

public final class MainActivityResetRunnable implements Runnable {
    public final MainActivity mainActivity;

    public MainActivityResetRunnable(MainActivity mainActivityCtx) {
        mainActivity = mainActivityCtx;
    }

    @Override
    public final void run() {
        if (mainActivity.isTaskRunning()) {
            mainActivity.activeSession.isStopRequested = true;
            mainActivity.activeSession.isFinished = true;
        }

        if (mainActivity.brushingMonitor != null) {
            mainActivity.brushingMonitor.stop();
        }

        MainActivity mainActivityCtx2 = mainActivity;
        mainActivityCtx2.hasShownFollowUp = false;
        mainActivityCtx2.isRecordPending = false;
        // BLE mode resets the monitor timer; the microphone path suspends the monitor instead.
        if (mainActivity.isBleMode) {
            mainActivity.brushingMonitor.resetTimer();
        } else {
            mainActivity.brushingMonitor.suspend();
        }
        mainActivity.initSession(true);
        // colorState.index is set to -1 before initialize, after initSession(true) has set up the
        // new session.
        mainActivity.brushingMonitor.colorState.index = -1;
        mainActivity.brushingMonitor.initialize();
        VideoPlayerFragment measureFragment = mainActivity.getMeasureFragment();
        if (measureFragment != null) {
            measureFragment.videoPlaying = false;
        }
        // The stop flags are set again after reinitialisation, on whatever activeSession is
        // current at this point.
        if (mainActivity.isTaskRunning()) {
            mainActivity.activeSession.isStopRequested = true;
            mainActivity.activeSession.isFinished = true;
        }
        mainActivity.brushingMonitor.resetState();
        if (mainActivity.isBleMode) {
            mainActivity.brushingMonitor.resetTimer();
        } else {
            mainActivity.brushingMonitor.suspend();
        }
        if (mainActivity.dialog != null && mainActivity.dialog.isShowing()) {
            mainActivity.dialog.dismiss();
        }
        MainActivity mainActivityCtx3 = mainActivity;
        if (mainActivityCtx3.isBleMode) {
            mainActivityCtx3.bleManager.refresh();
            mainActivity.releaseSensor();
        }

        if (mainActivity.isActivityActive()) {
            mainActivity.runOnUiThread(new MainActivityRefresher(mainActivity));
        }
    }
}
