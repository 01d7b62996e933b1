/*
 * Click handler that closes the alert dialog given at construction.
 */
package app.listeners;

import android.view.View;

public final class DialogDismissClickListener3 implements View.OnClickListener {
    /**
     * ダイアログのインスタンス
     */
    public final androidx.appcompat.app.AlertDialog dialog;

    /**
     * ダイアログのインスタンスを保持するコンストラクタ
     *
     * @param dialog ダイアログのインスタンス
     */
    public DialogDismissClickListener3(final androidx.appcompat.app.AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(final View view) {
        // Dismissing the held dialog is the whole action.
        this.dialog.dismiss();
    }
}
