/*
 * When the dialog it is attached to is dismissed, this listener cancels MainActivity's session
 * timers through cancelSessionTimers on the activity given at construction.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainDismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;

    public MainDismissListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        MainActivity host = this.activity;
        boolean flag = MainActivity.isActive;
        host.cancelSessionTimers();
    }
}
