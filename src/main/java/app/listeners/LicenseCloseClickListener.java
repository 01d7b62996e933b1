/*
 * Close button listener for the license screen; it only finishes LicenseActivity and sets no
 * result.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.LicenseActivity;

/**
 * ライセンス画面のcloseボタンのクリックリスナー。画面を終了する。
 */
public final class LicenseCloseClickListener implements View.OnClickListener {

    public final LicenseActivity activity;

    public LicenseCloseClickListener(LicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
