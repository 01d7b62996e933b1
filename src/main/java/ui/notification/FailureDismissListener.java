package ui.notification;

import android.view.View;

/**
 * Dismiss listener for the point-condition failure dialog; clicking does nothing.
 */
public class FailureDismissListener implements View.OnClickListener {
    public FailureDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
