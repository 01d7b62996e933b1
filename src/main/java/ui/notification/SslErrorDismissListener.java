/*
 * Click listener for the award-conditions SSL-error dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class SslErrorDismissListener implements View.OnClickListener {
    public SslErrorDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
