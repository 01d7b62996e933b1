/*
 * Opens the widget's picker dialog, anchored to the clicked view, when it is clicked while the
 * picker is enabled; clicks on a disabled picker do nothing.
 */
package h7;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;

import kotlin.jvm.internal.Intrinsics;

public final class PickerConfirmListener implements View.OnClickListener {
    public final int kind;
    public final StringPickerWidget widget;

    @Override
    public final void onClick(View it) {
        StringPickerWidget picker = widget;
        int defaultIndex = StringPickerWidget.DEFAULT_INDEX;
        // A null widget throws before anything else runs.
        Intrinsics.checkNotNullParameter(picker, "this$0");
        if(picker.getPickerEnabled()) {
            Intrinsics.checkNotNullExpressionValue(it, "it");
            picker.showPickerDialog(it);
        }
    }

    public PickerConfirmListener(StringPickerWidget widget, int kind) {
        this.kind = kind;
        this.widget = widget;
    }
}
