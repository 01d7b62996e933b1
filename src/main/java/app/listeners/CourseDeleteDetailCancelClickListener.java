/*
 * Cancel listener for the course detail screen: it reports RESULT_CANCELED (0) to the caller and
 * then finishes. setResult comes first so the result is delivered when the activity finishes.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDeleteDetailActivity;

/**
 * コース詳細画面（CourseDeleteDetailActivity）の「いいえ」ボタンのクリックリスナー。
 * 結果コード {@link android.app.Activity#RESULT_CANCELED} を返して画面を終了する。
 */
public final class CourseDeleteDetailCancelClickListener implements View.OnClickListener {

    public final CourseDeleteDetailActivity activity;

    public CourseDeleteDetailCancelClickListener(CourseDeleteDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // RESULT_CANCELED
        activity.setResult(0);
        activity.finish();
    }
}
