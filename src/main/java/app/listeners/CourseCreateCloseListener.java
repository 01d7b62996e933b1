/*
 * Click handler that finishes CourseCreateActivity directly, saving nothing and showing no dialog,
 * unlike CourseCreateDialogConfirmListener, which saves first.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseCreateActivity;

public final class CourseCreateCloseListener implements android.view.View.OnClickListener {

    public CourseCreateCloseListener(CourseCreateActivity course) { activity = course; }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }

    public final CourseCreateActivity activity;

}
