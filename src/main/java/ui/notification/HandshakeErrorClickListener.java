/*
 * Click listener with an empty onClick, used with the coupon-issue TLS error dialog.
 */
package ui.notification;

import android.view.View;

public final class HandshakeErrorClickListener
	implements View.OnClickListener {
	@Override
	public final void onClick(View v) {
	}
}
