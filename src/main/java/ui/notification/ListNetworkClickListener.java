/*
 * Click listener with an empty onClick, used with the coupon-list network error dialog.
 */
package ui.notification;

import android.view.View;

public final class ListNetworkClickListener
	implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
	}
}
