/*
 * Confirms the device selection description dialog: sets lockedFlag and loggedInFlag on the
 * activity's ApplicationCustom and then dismisses the dialog.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public final class DeviceSelectDialogClickListener implements View.OnClickListener {
    public final BleDeviceSelectActivity activity;

    public DeviceSelectDialogClickListener(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BleDeviceSelectActivity host = this.activity;
        ApplicationCustom custom = host.applicationCustom;
        // Both flags are set before dismiss, so they already hold when the dialog closes.
        custom.lockedFlag = true;
        custom.loggedInFlag = true;
        host.descriptionDialog.dismiss();
    }
}
