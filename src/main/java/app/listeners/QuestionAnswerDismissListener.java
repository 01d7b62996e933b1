/*
 * Dismiss listener for the question-answer screen's error dialog. It clears the activity's
 * errorDialog field in every case; with mode 0 it also finishes the activity, and any other mode
 * only clears the field.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;

public final class QuestionAnswerDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final QuestionAnswerActivity activity;

    @Override
    public final void onDismiss(DialogInterface di) {
        switch(this.mode) {
            case 0: {
                QuestionAnswerActivity owner = this.activity;
                int defaultValue = QuestionAnswerActivity.DEFAULT_VALUE;
                owner.errorDialog = null;
                owner.finish();
                break;
            }
            default: {
                QuestionAnswerActivity owner = this.activity;
                owner.errorDialog = null;
            }
        }
    }

    /**
     * The mode is fixed when the listener is created, so one class serves both the case that
     * closes the screen and the case that keeps it open.
     */
    public QuestionAnswerDismissListener(QuestionAnswerActivity activity, int n) {
        this.mode = n;
        this.activity = activity;
    }
}
