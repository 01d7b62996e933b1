/*
 * Builds and shows a dialog on PointDisplayActivity from a custom vertical layout, with a message,
 * two visible buttons and the close button hidden. The dialog can't be cancelled, so its buttons
 * are the only way out. The positive button just closes it. The negative button works only while
 * pointCouponFragment is visible: it logs an analytics event, opens the exchange URL in an
 * ACTION_VIEW intent and closes the dialog.
 */
package app.listeners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;

/** Show the point redeem dialog. */
public final class RedeemPointDialogTask implements Runnable {
    public final PointDisplayActivity activity;

    public RedeemPointDialogTask(PointDisplayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // getSystemService can return null; then no dialog is built or shown.
        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService("layout_inflater");

        // Build a two-button dialog.
        if (inflater != null) {
            View view = inflater.inflate(R.layout.alert_dialog_vertical_layout, null);
            Button positiveButton = view.findViewById(R.id.btn_positive);
            Button negativeButton = view.findViewById(R.id.btn_negative);
            View closeButton = view.findViewById(R.id.btn_close);
            TextView message = view.findViewById(R.id.txt_dialog_message);
            message.setText(R.string.pointMessageTransitionDialog);
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            positiveButton.setText(R.string.pointMessageTransitionDialogPositive);
            negativeButton.setText(R.string.pointMessageTransitionDialogNegative);
            // With the close button gone and setCancelable false, back presses and outside taps
            // don't close the dialog.
            closeButton.setVisibility(View.GONE);
            AlertDialog dialog = new AlertDialog.Builder(this.activity)
                    .setView(view)
                    .setCancelable(false)
                    .create();

            // Close the dialog.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    dialog.dismiss();
                }
            });

            // Open the external exchange page.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view2) {
                    // While the coupon fragment isn't visible, the tap does nothing and the dialog
                    // stays open.
                    boolean b = RedeemPointDialogTask.this.activity.pointCouponFragment.isVisible();
                    if (b) {
                        Context context = RedeemPointDialogTask.this.activity;
                        String url = context.getString(R.string.pointExchangeUrl);
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setData(Uri.parse(url));
                        // The event is logged before the page opens, and the dialog is dismissed
                        // only after startActivity returns.
                        AnalyticsTracker.getInstance(context.getApplicationContext()).logEvent("TRANS_DOLTZ_POINT_EXCHANGEPAGE", "");
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
        }
    }
}
