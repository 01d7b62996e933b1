package app.listeners;

import android.app.AlertDialog;
import android.view.View;

/**
 * Dismisses the framework dialog given at construction (the negative button of the exact alarm
 * permission dialog).
 */
public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
