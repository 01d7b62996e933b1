/*
 * One dismiss listener shared by several screens, with the constructor's kind choosing what a
 * dismissal does. Kinds 0, 1 and 2 cast the target to DataTransferActivity,
 * DataTransferFinishActivity or DataTransferIssuanceActivity and null that activity's dialog
 * field. Any other kind treats the target as a StringPickerWidget and calls its DismissListener.
 * The target's class has to match the kind, or the cast throws ClassCastException.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;
import h7.DismissListener;

/** Clears the host's dialog reference when dismissed, or forwards the dismiss to the picker's listener. */
public final class ClearDialogRefDismissListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public ClearDialogRefDismissListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                // checkNotNullParameter throws if the target is null, before the dialog field is
                // touched.
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((DataTransferActivity) this.target, "this$0");
                ((DataTransferActivity) this.target).dialog = null;
                return;

            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((DataTransferFinishActivity) this.target, "this$0");
                ((DataTransferFinishActivity) this.target).dialog = null;
                return;

            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter((DataTransferIssuanceActivity) this.target, "this$0");
                ((DataTransferIssuanceActivity) this.target).dialog = null;
                return;

            default:
                StringPickerWidget widget = (StringPickerWidget) this.target;
                int count = StringPickerWidget.DEFAULT_INDEX;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(widget, "this$0");
                DismissListener listener = widget.getDismissListener();
                // For a picker with no listener set, the dismissal does nothing.
                if (listener != null) {
                    listener.onDismiss();
                }

                return;
        }
    }
}
