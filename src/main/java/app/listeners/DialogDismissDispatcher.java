/*
 * Dismiss listener that picks its action from the kind passed with the target. Kinds 0 to 2 null
 * the dialog field of one of the three data transfer activities. Kind 3 expects a
 * PostEventCallback and opens the follow-up comment for its activity. Kind 4 clears
 * QuestionAnswerActivity's error dialog and finishes that screen. Any other kind nulls the
 * StringPickerWidget's dialog field. The target's class has to match its kind, or the cast throws
 * ClassCastException.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.activity.FollowUpQuestionActivity;
import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;

public final class DialogDismissDispatcher implements DialogInterface.OnDismissListener{

    public final Object target;
    public final int kind;

    public DialogDismissDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind){
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((DataTransferActivity)this.target, "this$0");
                ((DataTransferActivity)this.target).dialog = null;
                break;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((DataTransferFinishActivity)this.target, "this$0");
                ((DataTransferFinishActivity)this.target).dialog = null;
                break;
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((DataTransferIssuanceActivity)this.target, "this$0");
                ((DataTransferIssuanceActivity)this.target).dialog = null;
                break;
            // Here the target is cast to PostEventCallback, and its activity is passed straight to
            // openFollowUpComment.
            case 3:
                FollowUpQuestionActivity.openFollowUpComment(((PostEventCallback)this.target).activity);
                break;
            case 4:
                // Dismissing the error dialog also ends this screen: its reference is cleared,
                // then finish is called.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((QuestionAnswerActivity)this.target, "this$0");
                ((QuestionAnswerActivity)this.target).errorDialog = null;
                ((QuestionAnswerActivity)this.target).finish();
                break;
            default:
                StringPickerWidget widget = (StringPickerWidget)this.target;
                int count = StringPickerWidget.DEFAULT_INDEX;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(widget, "this$0");
                // The picker only loses its dialog reference here; its DismissListener is not
                // called.
                widget.dialog = null;
                break;
        }
    }
}
