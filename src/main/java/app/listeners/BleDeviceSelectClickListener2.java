/*
 * Closes the device-selection screen on click, but only when isConnectionActive reports no active
 * connection. While a connection is active, the click leaves the screen open.
 */
package app.listeners;

import android.view.View;

import java.util.UUID;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;

public final class BleDeviceSelectClickListener2 implements View.OnClickListener {
   public final BleDeviceSelectActivity activity;

   public BleDeviceSelectClickListener2(BleDeviceSelectActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      if (BleDeviceSelectActivity.isConnectionActive(this.activity)) {
         UUID serviceUuid = BleDeviceSelectActivity.DEVICE_INFO_SERVICE_UUID;
         return;
      }

      this.activity.finish();
   }
}
