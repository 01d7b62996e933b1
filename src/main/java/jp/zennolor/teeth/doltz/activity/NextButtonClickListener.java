/*
 * Decides where the BLE device-select screen goes when Next is tapped, and then closes it. Outside
 * app version 4 it picks another device-select screen by BLE readiness. In version 4 it goes to
 * course switching when the link is ready and all three courses are in sync, to setting comparison
 * when the link is ready but the courses are not in sync, and nowhere when the link is not ready.
 * On DT72/DT73 launches with guidance, a stored counter can send either route to the
 * device-setting guidance screen first.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.view.View;

import java.util.UUID;

import app.ble.BleManager;
import preference.PreferenceStore;
import profile.UserProfileKey;
import app.input.AppVersions;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * 次へボタン クリックリスナ
 */
public final class NextButtonClickListener implements View.OnClickListener {

    public final BleDeviceSelectActivity activity;
    /**
     * Read only in the not-ready branch of version 4.
     */
    public final boolean showGuidance;

    /**
     * Creates a new instance.
     *
     * @param activity 親となるアクティビティ
     * @param showGuidance 設定ガイダンス表示フラグ
     */
    public NextButtonClickListener(BleDeviceSelectActivity activity, boolean showGuidance) {
        this.activity = activity;
        this.showGuidance = showGuidance;
    }

    @Override
    public final void onClick(View v) {

        // A tap while a connection is being made does nothing, and the screen stays open.
        if (BleDeviceSelectActivity.isConnectionActive(activity)) { return; }

        Intent intent = null;
        UUID uuid = null;

        // With movieFromMainMenu true, intent stays null, so the screen only finishes: no next
        // screen is opened and no key is sent.
        if(activity.movieFromMainMenu != true) {

            int version = AppVersions.getAppVersion();
            // Any version other than 4 returns early, so the sendKey step below never runs on this
            // path.
            if (version != 4)  {

                if (activity.bleManager.isReady() && ToothbrushSyncActivity.readyToProcess) {
                    intent = new Intent(activity, BleDeviceSelectActivity3.class);
                } else {
                    // The next=1 extra and FLAG_ACTIVITY_CLEAR_TOP are set only when BLE is not
                    // ready.
                    intent = new Intent(activity, MainBleDeviceSelectActivity.class);
                    intent.putExtra("next", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                activity.startActivity(intent);

                // Nulls bleManager's secondListener before this screen finishes.
                activity.bleManager.secondListener = null;

                activity.finish();
                return;
            }

            // The course-switching path needs both readiness checks and all three course slots in
            // sync.
            if (activity.bleManager.isReady() && ToothbrushSyncActivity.readyToProcess
                    && ApplicationCustom.course1InSync && ApplicationCustom.course2InSync && ApplicationCustom.course3InSync) {

                //------------------------------------------------------------------------
                boolean isConnectGuidance = activity.getIntent().getBooleanExtra("intentGuidanceKey", false);
                // Each tap on a DT72/DT73 guidance launch adds one to the stored count. Guidance
                // is shown only when the new count is exactly 2 or 10: a stored 1 becomes 2 and
                // sets connectPending, and a stored 2 becomes 3 and does not.
                if ((BleManager.connectionState == BleManager.DeviceModel.DT72 || BleManager.connectionState == BleManager.DeviceModel.DT73) && isConnectGuidance) {
                    int connectionCount = PreferenceStore.getInt(activity, UserProfileKey.DEVICE_SETTING_GUIDANCE_COUNT);
                    connectionCount++;
                    PreferenceStore.put(activity, UserProfileKey.DEVICE_SETTING_GUIDANCE_COUNT, connectionCount);

                    if (connectionCount == 2 || connectionCount == 10) {
                        // Nothing here resets connectPending, so once it is set it holds for later
                        // taps on this activity.
                        activity.connectPending = true;
                    }
                }
                //------------------------------------------------------------------------

                //------------------------------------------------------------------------
                if (!activity.connectPending) {
                    intent = new Intent(activity, CourseSwitchingActivity.class);
                } else {
                    intent = new Intent(activity, DeviceSettingGuidanceActivity.class);
                    intent.putExtra("transitionTarget", DeviceSettingGuidanceActivity.TransitionTarget.COURSE_SWITCHING);
                }
                //------------------------------------------------------------------------

            } else if (!activity.bleManager.isReady() || !ToothbrushSyncActivity.readyToProcess) {
                if (true == showGuidance) {
                    uuid = BleDeviceSelectActivity.DEMO_UUID;
                }
            } else {

                //------------------------------------------------------------------------
                boolean isConnectGuidance = activity.getIntent().getBooleanExtra("intentGuidanceKey", false);
                // Same counting rule as the course-switching branch; only the final target
                // differs.
                if ((BleManager.connectionState == BleManager.DeviceModel.DT72 || BleManager.connectionState == BleManager.DeviceModel.DT73) && isConnectGuidance) {
                    int connectionCount = PreferenceStore.getInt(activity, UserProfileKey.DEVICE_SETTING_GUIDANCE_COUNT);
                    connectionCount++;
                    PreferenceStore.put(activity, UserProfileKey.DEVICE_SETTING_GUIDANCE_COUNT, connectionCount);

                    if (connectionCount == 2 || connectionCount == 10) {
                        activity.connectPending = true;
                    }
                }
                //------------------------------------------------------------------------

                //------------------------------------------------------------------------
                if (!activity.connectPending) {
                    intent = new Intent(activity, SettingComparisonActivity.class);
                } else {
                    intent = new Intent(activity, DeviceSettingGuidanceActivity.class);
                    intent.putExtra("transitionTarget", DeviceSettingGuidanceActivity.TransitionTarget.SETTING_COMPARISON);
                }
                //------------------------------------------------------------------------
            }

        }
        // Before the next screen opens, key "01" is sent whenever bleManager holds a device.
        if (intent != null) {
            if(activity.bleManager.getDevice() != null) {
                activity.bleManager.sendKey("01");
            }
            activity.startActivity(intent);
        }

        // Runs on every version-4 path, including those with no next screen.
        activity.finish();
    }

}
