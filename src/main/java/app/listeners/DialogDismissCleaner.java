/*
 * Dismiss listener that drops an activity's reference to the dialog that just closed. The type
 * picks which activity class and which field are cleared.
 */
package app.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;

public final class DialogDismissCleaner implements DialogInterface.OnDismissListener {
    /**
     * type 0 must come with a DataTransferActivity, type 1 with a DataTransferIssuanceActivity,
     * and any other value with a QuestionAnswerActivity; a mismatch throws ClassCastException on
     * dismiss.
     */
    public DialogDismissCleaner(final AppCompatActivity baseActivity, final int type) {
        this.type = type;
        this.target = baseActivity;
    }
    /**
     * 種別
     */
    public final int type;
    /**
     * 対象のActivity
     */
    public final AppCompatActivity target;

    @Override
    public void onDismiss(final DialogInterface dialog) {
        switch (this.type) {
            case 0: {
                // DataTransferActivity
                final DataTransferActivity a = (DataTransferActivity) this.target;
                // Setting the field to null drops the activity's hold on the closed dialog.
                a.dialog = null;
                return;
            }
            case 1: {
                // DataTransferIssuanceActivity
                final DataTransferIssuanceActivity a = (DataTransferIssuanceActivity) this.target;
                a.dialog = null;
                return;
            }
            default: {
                // QuestionAnswerActivity
                final QuestionAnswerActivity a = (QuestionAnswerActivity) this.target;
                // Here the cleared field is errorDialog rather than dialog.
                a.errorDialog = null;
                return;
            }
        }
    }
}
