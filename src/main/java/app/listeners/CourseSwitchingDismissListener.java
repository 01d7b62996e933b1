/*
 * Click handler that only dismisses CourseSwitchingActivity's errorDialog. The activity stays
 * open, unlike with CourseSwitchingFinishListener, which finishes it.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;

public final class CourseSwitchingDismissListener implements android.view.View.OnClickListener {

    public CourseSwitchingDismissListener(CourseSwitchingActivity current) { activity = current; }

    @Override
    public void onClick(View v) {
        this.activity.errorDialog.dismiss();
    }

    public final CourseSwitchingActivity activity;

}
