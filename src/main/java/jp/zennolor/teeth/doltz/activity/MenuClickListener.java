/*
 * Starts a new MeasureTask with argument 2 when the view is clicked, but only if no session is
 * active, so repeated taps never start a second one.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.View;

public final class MenuClickListener implements View.OnClickListener {

    public final MainActivity activity;

    @Override
    public void onClick(View v) {
        if (activity.activeSession == null) {
            activity.activeSession =
                    activity.new MeasureTask(2);
            activity.activeSession.start();
        }
    }

    public MenuClickListener(MainActivity activity) {
        this.activity = activity;
    }
}
