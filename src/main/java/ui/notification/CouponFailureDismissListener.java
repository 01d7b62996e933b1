/*
 * Click listener for the coupon-list failure dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class CouponFailureDismissListener implements View.OnClickListener {
    public CouponFailureDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
