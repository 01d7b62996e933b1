/*
 * Dismiss listener that sets the issuance activity's dialog field to null, so code that checks
 * that field finds no dialog once this one has closed.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;

public final class DataTransferDismissListener implements DialogInterface.OnDismissListener {
    public final DataTransferIssuanceActivity activity;

    public DataTransferDismissListener(DataTransferIssuanceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.activity.dialog = null;
    }
}
