/*
 * Handles the next button on BleDeviceSelectActivity. While a connection is active, the click
 * changes nothing. Otherwise the button is made unclickable, the next screen is chosen and
 * started, and this activity is finished. The next screen is BleDeviceSelectActivity3 when the BLE
 * manager is ready and ToothbrushSyncActivity.readyToProcess is set, and
 * MainUserRegistrationActivity in every other case.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import java.util.UUID;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity3;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.ToothbrushSyncActivity;

public final class DeviceSelectNextClickListener implements View.OnClickListener {
    public final BleDeviceSelectActivity activity;

    public DeviceSelectNextClickListener(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // isConnectionActive decides the whole outcome; when it is true, the button stays
        // clickable.
        if (BleDeviceSelectActivity.isConnectionActive(this.activity)) {
            UUID writeToUUID = BleDeviceSelectActivity.DEVICE_INFO_SERVICE_UUID;
        } else {
            // Disable the button immediately to prevent double taps while
            // routing.
            this.activity.nextButton.setClickable(false);

            BleDeviceSelectActivity nextButton;
            // Go to the next device selection step when both conditions hold,
            // otherwise to user registration.
            Intent nextIntent;
            if (this.activity.bleManager.isReady() && ToothbrushSyncActivity.readyToProcess) {
                nextButton = this.activity;
                nextIntent = new Intent(nextButton, BleDeviceSelectActivity3.class);
                this.activity.startActivity(nextIntent);
                // pendingDevice is cleared only on this path, after the next screen has been
                // started.
                this.activity.bleManager.pendingDevice = null;
                nextButton = this.activity;
            } else {
                nextButton = this.activity;
                nextIntent = new Intent(nextButton, MainUserRegistrationActivity.class);
                this.activity.startActivity(nextIntent);
                nextButton = this.activity;
            }

            // Both branches end here, so this activity leaves the back stack whichever screen was
            // opened.
            nextButton.finish();
        }
    }
}
