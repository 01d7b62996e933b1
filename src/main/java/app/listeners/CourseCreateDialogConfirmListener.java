/*
 * Confirm handler for a dialog in CourseCreateActivity that saves through the activity's static
 * saveCourseAndProceed and then dismisses that dialog.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.zennolor.teeth.doltz.activity.CourseCreateActivity;

public final class CourseCreateDialogConfirmListener implements android.view.View.OnClickListener {

    public CourseCreateDialogConfirmListener(CourseCreateActivity course, AlertDialog d) {
        activity = course;
        dialog = d;
    }

    @Override
    public void onClick(View v) {
        // Saving runs first, so the dialog is still open while it executes.
        CourseCreateActivity.saveCourseAndProceed(activity);
        dialog.dismiss();
    }

    public final CourseCreateActivity activity;
    public final AlertDialog dialog;

}
