/*
 * Base fragment that keeps at most one progress dialog and one error dialog, tracking each in a
 * field that is null while nothing is shown. showProgress toggles a ProgressDialogFragment through
 * the fragment manager. showErrorDialog posts to the UI thread, builds a message-only dialog with
 * a close button, and stores the caller's listener in the shared listener field. ErrorDialogTask
 * writes the same errorDialog and listener fields, so the two paths block each other while a
 * dialog is up.
 */
package ui.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.panasonic.oraldoltz.R;

/** エラーダイアログ */
public class ErrorDialogFragment extends Fragment {
    /** 閉じるボタン押下時のリスナー */
    public View.OnClickListener listener;
    /** 表示中のプログレスダイアログ。非表示の場合 null */
    public ProgressDialogFragment progressFragment = null;
    /** 表示中のエラーダイアログ。非表示の場合 null */
    public AlertDialog errorDialog = null;
    /**
     * プログレスのオンオフ。
     * @param flag true はプログレス ON、false はプログレス OFF
     */
    public final void showProgress(boolean flag) {
        // Turning progress on is skipped while getFragmentManager() is null. A non-null progressFragment blocks a
        // second progress dialog.
        if (flag) {
            if (this.getFragmentManager() != null
                    && this.progressFragment == null) {
                this.progressFragment = new ProgressDialogFragment();
                this.progressFragment.show(this.getFragmentManager(), "ProgressDialogFragment");
            }
        } else {
            // Turning progress off when none is shown does nothing, and clearing the field lets
            // the next showProgress(true) create a fresh dialog.
            if (this.progressFragment != null) {
                this.progressFragment.dismiss();
                this.progressFragment = null;
            }
        }
    }
    /**
     * エラーダイアログの表示。
     * @param msgId 表示するメッセージの文字列 ID
     * @param listener 閉じるボタン押下時のリスナー。null の場合何もしない。
     */
    public final void showErrorDialog(final int msgId, final View.OnClickListener listener) {
        // Without an attached activity the request is dropped silently, and nothing is queued for
        // later.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override public void run() {
                // A second error that arrives while one is showing is discarded, not queued, so
                // its listener never runs.
                if (errorDialog != null) {
                    return;
                }
                ErrorDialogFragment.this.listener = listener;
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    final View dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);

                    final Button positiveButton = (Button) dialogLayout.findViewById(R.id.btn_positive);
                    final Button negativeButton = (Button) dialogLayout.findViewById(R.id.btn_negative);
                    final Button closeButton = (Button) dialogLayout.findViewById(R.id.btn_close);
                    final TextView textView = (TextView) dialogLayout.findViewById(R.id.txt_dialog_message);
                    textView.setText(msgId);

                    positiveButton.setVisibility(View.GONE);
                    negativeButton.setVisibility(View.GONE);
                    closeButton.setVisibility(View.VISIBLE);
                    closeButton.setText(R.string.btnClose);
                    // The dialog is not cancelable, so back presses and outside taps leave it
                    // open.
                    errorDialog = new AlertDialog.Builder(getActivity())
                            .setView(dialogLayout).setCancelable(false).create();

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            // The field is cleared before the listener runs, so a listener that
                            // calls showErrorDialog again can get a new dialog.
                            errorDialog.dismiss();
                            errorDialog = null;
                            if (ErrorDialogFragment.this.listener != null) {
                                ErrorDialogFragment.this.listener.onClick(closeButton);
                            }
                        }
                    });
                    errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override public void onDismiss(DialogInterface dialog) {
                            // The identity check keeps a late dismissal of an older dialog from
                            // clearing a newer one. A null field means the close button already
                            // cleared it, and in that case the listener is dropped too.
                            if (errorDialog == null || errorDialog == dialog) {
                                errorDialog = null;
                                ErrorDialogFragment.this.listener = null;
                            }
                        }
                    });
                    errorDialog.show();
                }
            }
        });
    }
}
