/*
 * Click listener with an empty onClick, used with the coupon-issue failure dialog.
 */
package ui.notification;

import android.view.View;

public final class CouponFailureClickListener
	implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
	}
}
