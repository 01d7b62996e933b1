/*
 * Click handler that finishes the follow-up comment activity it was built with, regardless of
 * which view was clicked.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.FollowUpCommentActivity;

public final class FollowUpCommentFinishListener implements View.OnClickListener {
    public final FollowUpCommentActivity activity;
    public FollowUpCommentFinishListener(FollowUpCommentActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
