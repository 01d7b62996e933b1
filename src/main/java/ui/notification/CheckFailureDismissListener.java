/*
 * Click listener for the point-check failure dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class CheckFailureDismissListener implements View.OnClickListener {
    public CheckFailureDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
