/*
 * Click handler that closes the given dialog and then leaves the fragment's screen through goBack,
 * so the dialog never stays open after the screen is left.
 */
package ui.notification;

import android.view.View;

public final class DialogDismissListener implements View.OnClickListener {

    public final JalviVoFragment fragment;
    public final androidx.appcompat.app.AlertDialog dialog;

    public DialogDismissListener(JalviVoFragment fragment, androidx.appcompat.app.AlertDialog dialog) {
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
        fragment.goBack();
    }
}
