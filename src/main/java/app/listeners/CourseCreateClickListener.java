/*
 * Handles the dialog option for creating a custom course. It logs an analytics event, opens the
 * point brush setting screen and then closes the dialog that offered the option.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.CourseCreateActivity;
import jp.zennolor.teeth.doltz.activity.PointBrushSettingActivity;

public final class CourseCreateClickListener implements View.OnClickListener {
    public final CourseCreateActivity activity;
    public final AlertDialog dialog;

    public CourseCreateClickListener(CourseCreateActivity courseCreateActivity, AlertDialog dialog) {
        this.activity = courseCreateActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        CourseCreateActivity courseCreateActivity = this.activity;
        int i = CourseCreateActivity.pointBrushType;
        // The event is logged through the tracker singleton for the application context, before
        // navigation starts.
        AnalyticsTracker.getInstance(courseCreateActivity.getApplicationContext()).logEvent("CREATE_CUSTOM_COURSE", "COURSE_CREATE");
        this.activity.startActivity(new Intent(this.activity, PointBrushSettingActivity.class));
        // The dialog is closed only after the start request, and the course create screen stays
        // open beneath the new one.
        this.dialog.dismiss();
    }
}
