/*
 * Dismisses the AlertDialog given at construction when the bound view is clicked; that dialog must
 * not be null.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissClickListener2 implements View.OnClickListener {
    public final AlertDialog dialog;

    public DialogDismissClickListener2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
