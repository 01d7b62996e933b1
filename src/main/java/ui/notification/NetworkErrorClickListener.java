/*
 * Click listener with an empty onClick, used with the coupon-issue network error dialog.
 */
package ui.notification;

import android.view.View;

public final class NetworkErrorClickListener
	implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
	}
}
