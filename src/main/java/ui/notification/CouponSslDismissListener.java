package ui.notification;

import android.view.View;

/**
 * Dismiss listener for the coupon list SSL error dialog; does nothing.
 */
public class CouponSslDismissListener implements View.OnClickListener {
    public CouponSslDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
