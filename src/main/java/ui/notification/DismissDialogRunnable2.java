/*
 * Runnable that closes the given AppCompat dialog when run, and leaves it alone if it is no longer
 * showing.
 */
package ui.notification;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogRunnable2 implements Runnable {
    public final AlertDialog dialog;

    public DismissDialogRunnable2(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public final void run() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
