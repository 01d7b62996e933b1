/*
 * Click listener for the device-registration network-error dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class RegisterNetworkDismissListener implements View.OnClickListener {
    public RegisterNetworkDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
