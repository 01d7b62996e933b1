package ui.notification;

import android.view.View;

/**
 * Dismiss listener for the empty-coupon-list dialog; its click does nothing.
 */
public class NoneCouponDismissListener implements View.OnClickListener {
    public NoneCouponDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
