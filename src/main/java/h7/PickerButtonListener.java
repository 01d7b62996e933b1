/*
 * Click listener for a StringPickerWidget whose kind selects the action: kind 0 opens the picker
 * dialog anchored to the clicked view while the picker is enabled, and any other kind dismisses
 * the widget's dialog.
 */
package h7;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;

import kotlin.jvm.internal.Intrinsics;

public final class PickerButtonListener implements View.OnClickListener {
    public final int kind;
    public final StringPickerWidget widget;

    @Override
    public final void onClick(View view) {
        switch (kind){
            case 0: {
                StringPickerWidget picker = widget;
                int defaultIndex = StringPickerWidget.DEFAULT_INDEX;
                // Throws at once if the widget is null.
                Intrinsics.checkNotNullParameter(picker, "this$0");
                if(picker.getPickerEnabled()) {
                    Intrinsics.checkNotNullExpressionValue(view, "it");
                    picker.showPickerDialog(view);
                }
                break;
            }
            default: {
                StringPickerWidget picker = widget;
                int defaultIndex = StringPickerWidget.DEFAULT_INDEX;
                Intrinsics.checkNotNullParameter(picker, "this$0");
                // A null dialog means there is nothing to dismiss, so the click does nothing.
                AlertDialog dialog = picker.dialog;
                if(dialog != null) {
                    dialog.dismiss();
                }
                break;
            }
        }
    }

    public PickerButtonListener(StringPickerWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }
}
