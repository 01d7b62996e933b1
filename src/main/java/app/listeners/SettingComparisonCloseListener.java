/*
 * Click handler that closes the setting-comparison screen by finishing the activity it holds,
 * without changing any other state.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.SettingComparisonActivity;

public final class SettingComparisonCloseListener implements View.OnClickListener {
    public final SettingComparisonActivity activity;

    public SettingComparisonCloseListener(SettingComparisonActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
