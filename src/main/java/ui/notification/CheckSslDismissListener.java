/*
 * Click listener for the point-check SSL-error dialog; onClick runs no code.
 */
package ui.notification;

import android.view.View;

public class CheckSslDismissListener implements View.OnClickListener {
    public CheckSslDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
