/*
 * Completion hook for a BleSyncTask on the app settings screen: it checks the device link and the
 * task's write result, then saves the notification settings and finishes the activity if it is
 * resumed.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.AppSettingActivity;
import notify.settings.BleSyncTask;
import notify.settings.NotificationSettingData;
import preference.PreferenceStore;

public final class AppSettingCallback implements BleSyncTask.DismissCallback {

    public AppSettingCallback(AppSettingActivity a, BleSyncTask c, NotificationSettingData s) {
        activity = a;
        settingsDialogController = c;
        settingsTarget = s;
    }

    @Override
    public void onComplete() {
        AppSettingActivity a = activity;
        // Set on every path, including both early returns to the disconnect dialog.
        a.finishOnResume = true;
        // With no deviceManager both checks are skipped and the settings are saved directly.
        if (a.deviceManager != null) {
            if (!a.deviceManager.isReady()) {
                int initialState = AppSettingActivity.INITIAL_STATE;
                activity.showDisconnectDialog();
                return;
            }
            if (!settingsDialogController.writeOk) {
                activity.showDisconnectDialog();
                return;
            }
        }
        PreferenceStore.saveNotificationSettings(activity, settingsTarget);
        a = activity;
        // A non-resumed activity is not finished here; finishOnResume was already set above.
        if (!a.isResumed2) {
            return;
        }
        a.finish();
    }

    public final AppSettingActivity activity;
    public final BleSyncTask settingsDialogController;
    public final NotificationSettingData settingsTarget;

}
