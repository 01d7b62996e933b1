/*
 * Click handler that finishes CourseSwitchingActivity outright, closing the whole screen rather
 * than only a dialog as CourseSwitchingDismissListener does.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;

public final class CourseSwitchingFinishListener implements android.view.View.OnClickListener {

    public CourseSwitchingFinishListener(CourseSwitchingActivity current) { activity = current; }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

    public final CourseSwitchingActivity activity;

}
