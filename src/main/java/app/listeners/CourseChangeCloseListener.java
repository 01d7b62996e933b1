/*
 * Handles the close click on the course change screen. It drops the references to the current and
 * saved courses and to their mode sources. Only when the screen was opened from course creation,
 * it sets result code 2 with a fromCourseCreate extra before finishing.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;

public final class CourseChangeCloseListener implements View.OnClickListener {
    public final CourseChangeActivity activity;

    public CourseChangeCloseListener(CourseChangeActivity courseChangeActivity) {
        this.activity = courseChangeActivity;
    }

    @Override
    public final void onClick(View view) {
        CourseChangeActivity activity = this.activity;
        // Each mode source is cleared before its course reference, because the course is the only
        // path to reach it.
        activity.currentCourse.modeSource = null;
        activity.currentCourse = null;
        activity.savedCourse.modeSource = null;
        activity.savedCourse = null;
        if (activity.fromCourseCreate) {
            Intent intent = new Intent().putExtra("fromCourseCreate", true);
            activity.setResult(2, intent);
        }
        activity.finish();
    }
}
