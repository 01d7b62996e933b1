/*
 * Click handler that sends the course-change screen into its save-and-exit confirmation by calling
 * confirmSaveAndExit on the activity it holds.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;

public final class CourseChangeRetryListener implements View.OnClickListener {
    public final CourseChangeActivity activity;

    public CourseChangeRetryListener(CourseChangeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int noValue = CourseChangeActivity.NO_VALUE;
        this.activity.confirmSaveAndExit();
    }
}
