/*
 * Click listener for the not-enough-points dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class CheckNoneDismissListener implements View.OnClickListener {
    public CheckNoneDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
