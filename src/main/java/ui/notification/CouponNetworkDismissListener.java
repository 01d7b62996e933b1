package ui.notification;

import android.view.View;

/**
 * Dismiss listener for the coupon list network error dialog; no action.
 */
public class CouponNetworkDismissListener implements View.OnClickListener {
    public CouponNetworkDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
