/*
 * Click listener for the course data delete screen; it only finishes the activity and sets no
 * result.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDeleteActivity;

/**
 * コースデータ削除確認画面のボタンリスナー。画面を終了する。
 */
public final class CourseDeleteClickListener implements View.OnClickListener {

    public final CourseDeleteActivity activity;

    public CourseDeleteClickListener(CourseDeleteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
