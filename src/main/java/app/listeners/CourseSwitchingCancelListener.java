/*
 * Backs out of CourseSwitchingActivity's confirmDialog by cancelling it.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;

public final class CourseSwitchingCancelListener implements android.view.View.OnClickListener {

    public CourseSwitchingCancelListener(CourseSwitchingActivity current) { activity = current; }

    @Override
    public void onClick(final View v) {
        // nextButton is made clickable again before the cancel, so another tap on it is accepted
        // after backing out of the dialog.
        activity.nextButton.setClickable(true);
        activity.confirmDialog.cancel();
    }

    public final CourseSwitchingActivity activity;

}
