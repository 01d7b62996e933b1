/*
 * Closes the course selection screen when the bound view is clicked; no selection is saved here.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseSelectActivity;

public final class CourseSelectCloseListener implements View.OnClickListener {
    public final CourseSelectActivity activity;

    public CourseSelectCloseListener(CourseSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
