/*
 * Click listener that dismisses the AlertDialog given to its constructor; CouponExchangeDialog
 * uses it for its cancel button.
 */
package ui.notification;

import android.app.AlertDialog;
import android.view.View;

public final class DismissClickListener
	implements View.OnClickListener {

	public final AlertDialog dialog;

	public DismissClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		this.dialog.dismiss();
	}
}
