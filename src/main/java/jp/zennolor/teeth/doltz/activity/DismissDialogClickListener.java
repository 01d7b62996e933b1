/*
 * Closes the AlertDialog passed to its constructor when the view it listens to is clicked;
 * createConfirmDialog uses it for the negative button.
 */
package jp.zennolor.teeth.doltz.activity;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
