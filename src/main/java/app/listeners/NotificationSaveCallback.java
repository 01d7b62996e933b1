/*
 * Runs when the BLE sync dialog finishes. It either stops on a failed write or saves the
 * notification settings, logs the event and leaves the screen.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.MainLectureIntroductionActivity;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;
import notify.settings.BleSyncTask;
import preference.PreferenceStore;

public final class NotificationSaveCallback implements BleSyncTask.DismissCallback {

  public final NotificationCustomizeActivity activity;
  public final BleSyncTask dialog;

  public NotificationSaveCallback(NotificationCustomizeActivity activity,
      BleSyncTask dialog) {
    this.activity = activity;
    this.dialog = dialog;
  }

  @Override
  public void onComplete() {
    // Set first, so it is already true on every path below, including the early returns.
    activity.finishOnResume = true;
    if (activity.deviceManager != null) {
      BleSyncTask t = dialog;
      // With a device manager present, a device that is not ready or a write that failed ends in
      // onWriteFinished without saving. With no manager, saving goes ahead.
      if (!activity.deviceManager.isReady()) {
        activity.onWriteFinished();
        return;
      } else if (!t.writeOk) {
        activity.onWriteFinished();
        return;
      }
    }
    // 通知設定を保存
    PreferenceStore.saveNotificationSettings(activity, activity.notificationSettings);

    AnalyticsTracker.getInstance(activity.getApplicationContext()).logEvent("SET_NOTICE_CUSTOM", "");

    // When the activity is not resumed, no navigation happens here.
    if (activity.resumed) {
      // start next activity
      if (activity.firstRun) {
        Intent intent = new Intent(activity, MainLectureIntroductionActivity.class);
        // On the first run the new screen starts with the task cleared, so back cannot return to
        // the setup screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
      } else {
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
      }
    }
  }
}
