/*
 * Runnable that closes the main screen's navigation drawers and then dismisses activeDialog and
 * alertDialog2 if either is showing.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainDismissDialogsRunnable implements Runnable {
    public final MainActivity activity;

    public MainDismissDialogsRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // メニュー画面を閉じる
        this.activity.drawerLayout.closeDrawers();
        // 表示中のダイアログを閉じる
        if (this.activity.activeDialog != null) {
            // A dialog that exists but is not showing is left in its field; only a showing dialog
            // is dismissed and set to null.
            if (this.activity.activeDialog.isShowing()) {
                this.activity.activeDialog.dismiss();
                this.activity.activeDialog = null;
            }
        }
        // 表示中のダイアログを閉じる
        if (this.activity.alertDialog2 != null) {
            if (this.activity.alertDialog2.isShowing()) {
                this.activity.alertDialog2.dismiss();
                this.activity.alertDialog2 = null;
            }
        }
    }
}
