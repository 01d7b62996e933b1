/*
 * Runnable form of ErrorDialogFragment.showErrorDialog that takes the message as a String and
 * writes the owner's errorDialog and listener fields directly. It calls owner.getActivity()
 * without a null check, so it must run on the UI thread while the owner is attached. If a dialog
 * is already held in owner.errorDialog, it returns without effect.
 */
package ui.notification;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

/** エラーダイアログのタスク */
public final class ErrorDialogTask implements Runnable {
    public final ErrorDialogFragment owner;
    public final View.OnClickListener listener;
    public final String message;

    public ErrorDialogTask(ErrorDialogFragment owner, View.OnClickListener listener, String message) {
        this.owner = owner;
        this.listener = listener;
        this.message = message;
    }

    @Override public void run() {
        if (owner.errorDialog != null) {
            return;
        }
        // The listener is stored on the owner, and the close handler reads owner.listener at click
        // time rather than this task's own field.
        owner.listener = listener;
        LayoutInflater inflater = (LayoutInflater) owner.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
            final View dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);

            final Button positiveButton = (Button) dialogLayout.findViewById(R.id.btn_positive);
            final Button negativeButton = (Button) dialogLayout.findViewById(R.id.btn_negative);
            final Button closeButton = (Button) dialogLayout.findViewById(R.id.btn_close);
            final TextView textView = (TextView) dialogLayout.findViewById(R.id.txt_dialog_message);
            textView.setText(message);

            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setText(R.string.btnClose);
            owner.errorDialog = new AlertDialog.Builder(owner.getActivity())
                    .setView(dialogLayout).setCancelable(false).create();

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Clearing the field before calling the listener frees the slot for any dialog
                    // the listener requests.
                    owner.errorDialog.dismiss();
                    owner.errorDialog = null;
                    if (owner.listener != null) {
                        owner.listener.onClick(closeButton);
                    }
                }
            });
            owner.errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    // Unlike the owner's own dismiss listener, this one clears both fields without
                    // checking which dialog was dismissed.
                    owner.errorDialog = null;
                    owner.listener = null;
                }
            });
            owner.errorDialog.show();
        }
    }
}
