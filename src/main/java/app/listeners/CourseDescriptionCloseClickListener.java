/*
 * Close listener for the course description screen; it finishes the activity without setting a
 * result, so the caller gets the default canceled result.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription2Activity;

/**
 * コース解説画面（CourseDescription2Activity）のクリックリスナー。画面を終了する。
 */
public final class CourseDescriptionCloseClickListener implements View.OnClickListener {

    public final CourseDescription2Activity activity;

    public CourseDescriptionCloseClickListener(CourseDescription2Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
