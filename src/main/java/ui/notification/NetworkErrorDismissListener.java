package ui.notification;

import android.view.View;

/**
 * Dismiss listener for the point-condition network error dialog; does nothing.
 */
public class NetworkErrorDismissListener implements View.OnClickListener {
    public NetworkErrorDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
