package ui.notification;

import android.view.View;

/**
 * Dismiss listener for the no-award-conditions dialog; its click does nothing.
 */
public class NoneInfoDismissListener implements View.OnClickListener {
    public NoneInfoDismissListener() {
    }

    public void onClick(View paramView) {
    }
}
