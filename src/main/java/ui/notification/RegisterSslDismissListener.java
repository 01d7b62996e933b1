/*
 * Click listener for the device-registration SSL-error dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class RegisterSslDismissListener implements View.OnClickListener {
    public RegisterSslDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
