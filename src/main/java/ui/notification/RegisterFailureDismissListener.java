/*
 * Click listener for the device-registration failure dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class RegisterFailureDismissListener implements View.OnClickListener {
    public RegisterFailureDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
