/*
 * Click handler that sets two flags on the activity's applicationCustom and then closes the
 * description dialog.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;

public final class BleDeviceSelectClickListener implements View.OnClickListener {

  public final BleDeviceSelectActivity activity;

  public BleDeviceSelectClickListener(final BleDeviceSelectActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(final View view) {
    // Both flags are set before the dismiss.
    this.activity.applicationCustom.lockedFlag = true;
    this.activity.applicationCustom.loggedInFlag = true;
    activity.descriptionDialog.dismiss();
  }
}
