package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.AboutAppActivity;

/**
 * The header's back arrow on the about screen: closes the screen.
 */
public final class HeaderBackClickListener implements View.OnClickListener {
    public final AboutAppActivity activity;

    public HeaderBackClickListener(AboutAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
