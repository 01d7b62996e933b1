/*
 * Click listener for the point-check network-error dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class CheckNetworkDismissListener implements View.OnClickListener {
    public CheckNetworkDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
