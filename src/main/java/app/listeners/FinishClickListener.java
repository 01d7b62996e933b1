/*
 * Closes the settings screen on any click by finishing the AppSettingActivity it holds.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.AppSettingActivity;

public final class FinishClickListener implements View.OnClickListener{
    public final AppSettingActivity activity;
    public FinishClickListener(AppSettingActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
