/*
 * Applies the value chosen on a NumberPicker to a StringPickerWidget and closes its dialog. The
 * widget's mode picks the field: modes 0 and 1 update the year or the month according to the
 * anchor view's tag, and mode 2 updates the trouble selection. Each branch stores the value as an
 * index, writes the matching list entry into a text view and sets a selected flag. A dismiss
 * listener is then attached and the dialog dismissed.
 */
package h7;

import android.app.Dialog;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import androidx.appcompat.app.AlertDialog;

import app.listeners.ClearDialogRefDismissListener;

import java.util.ArrayList;

import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;

import kotlin.jvm.internal.Intrinsics;

public final class PickerValueListener implements View.OnClickListener {
    public final StringPickerWidget widget;
    public final View anchorView;
    /**
     * Source of the chosen value; the anchor view's tag decides between year and month.
     */
    public final NumberPicker numberPicker;

    public PickerValueListener(StringPickerWidget widget, View anchorView, NumberPicker numberPicker) {
        this.widget = widget;
        this.anchorView = anchorView;
        this.numberPicker = numberPicker;
    }

    @Override
    public final void onClick(View it) {
        StringPickerWidget picker = widget;
        View tagView = anchorView;
        NumberPicker valuePicker = numberPicker;
        int defaultIndex = StringPickerWidget.DEFAULT_INDEX;
        Intrinsics.checkNotNullParameter(picker, "this$0");
        Intrinsics.checkNotNullParameter(tagView, "$view");
        // Modes 0 and 1 differ only in their suffix string resources; any other ordinal skips
        // straight to closing the dialog.
        switch (picker.mode.ordinal()) {
            case 0: {
                // Any tag other than "year", including null, is treated as the month.
                if (Intrinsics.areEqual(tagView.getTag(), "year")) {
                    // The picker value is used directly as a list index, so a value past the
                    // list's end makes get throw IndexOutOfBoundsException.
                    picker.yearIndex = valuePicker.getValue();
                    StringBuilder builder = new StringBuilder();
                    ArrayList yearList = picker.yearList;
                    if (yearList == null) {
                        // This call throws, so the throw null is never reached; the lists and text
                        // views must be set before a click.
                        Intrinsics.throwUninitializedPropertyAccessException("yearList");
                        throw null;
                    }
                    // The label is the list entry followed by the suffix, with no separator
                    // between them.
                    String label = builder.append((String) yearList.get(picker.yearIndex))
                            .append(picker.getContext().getString(R.string.birth_picker_year)).toString();
                    TextView yearText = picker.yearText;
                    if (yearText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("yearText");
                        throw null;
                    }
                    yearText.setText(label);
                    // The flag is set only after the text is written, so a failing lookup leaves
                    // it unchanged.
                    picker.yearSelected = true;
                } else {
                    picker.monthIndex = valuePicker.getValue();
                    StringBuilder builder = new StringBuilder();
                    ArrayList monthList = picker.monthList;
                    if (monthList == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("monthList");
                        throw null;
                    }
                    String label = builder.append((String) monthList.get(picker.monthIndex))
                            .append(picker.getContext().getString(R.string.birth_picker_month)).toString();
                    TextView monthText = picker.monthText;
                    if (monthText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("monthText");
                        throw null;
                    }
                    monthText.setText(label);
                    picker.monthSelected = true;
                }
                break;
            }
            case 1: {
                if (Intrinsics.areEqual(tagView.getTag(), "year")) {
                    picker.yearIndex = valuePicker.getValue();
                    StringBuilder builder = new StringBuilder();
                    ArrayList yearList = picker.yearList;
                    if (yearList == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("yearList");
                        throw null;
                    }
                    String label = builder.append((String) yearList.get(picker.yearIndex))
                            .append(picker.getContext().getString(R.string.used_picker_year)).toString();
                    TextView yearText = picker.yearText;
                    if (yearText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("yearText");
                        throw null;
                    }
                    yearText.setText(label);
                    picker.yearSelected = true;
                } else {
                    picker.monthIndex = valuePicker.getValue();
                    StringBuilder builder = new StringBuilder();
                    ArrayList monthList = picker.monthList;
                    if (monthList == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("monthList");
                        throw null;
                    }
                    String label = builder.append((String) monthList.get(picker.monthIndex))
                            .append(picker.getContext().getString(R.string.used_picker_month)).toString();
                    TextView monthText = picker.monthText;
                    if (monthText == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("monthText");
                        throw null;
                    }
                    monthText.setText(label);
                    picker.monthSelected = true;
                }
                break;
            }
            case 2: {
                // The value goes through the setter and is read back through the getter, so the
                // label uses whatever index the getter returns.
                picker.setTroubleIndex(valuePicker.getValue());
                int troubleIndex = picker.getTroubleIndex();
                TextView troubleText = picker.troubleText;
                if (troubleText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("troubleText");
                    throw null;
                }
                // Unlike the year and the month, the trouble entry is shown without a suffix.
                troubleText.setText((String) picker.getTroubleList().get(troubleIndex));
                picker.troubleSelected = true;
                break;
            }
        }

        Dialog dialog = picker.dialog;
        if(dialog != null) {
            // Attached before dismiss, so it also runs for this dismissal.
            dialog.setOnDismissListener(new ClearDialogRefDismissListener(picker, 3));
        }

        // Read again after the listener is attached; a null dialog skips both steps.
        AlertDialog alertDialog = picker.dialog;
        if(alertDialog != null) {
            alertDialog.dismiss();
        }
    }
}
