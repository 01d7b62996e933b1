/*
 * Runnable that dismisses the given dialog only if it is still showing, so running it after the
 * dialog has closed does nothing.
 */
package ui.notification;

public final class DismissDialogRunnable implements Runnable {

    public final androidx.appcompat.app.AlertDialog dialog;

    public DismissDialogRunnable(androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
}
