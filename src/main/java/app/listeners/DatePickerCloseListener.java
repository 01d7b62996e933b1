package app.listeners;

import android.view.View;

import app.jalvivo.BrushCardAdapter;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;

/**
 * Close button of a start-date picker dialog: closes the dialog without a date. Kind 0: the
 * picker of BrushCheckResultActivity; kind 6: the picker of BrushCardAdapter.
 */
public final class DatePickerCloseListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public DatePickerCloseListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0:
                ((BrushCheckResultActivity) target).datePickerDialog.dismiss();
                return;
            case 6:
                ((BrushCardAdapter) target).dialog.dismiss();
                return;
            default:
                return;
        }
    }
}
