package listeners;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;

/** The "do" button of the location-setting prompt: closes the prompt and opens the system location settings. */
public final class LocationSettingClickListener implements View.OnClickListener {

    public final BleDeviceSelectActivity activity;

    public LocationSettingClickListener(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.descriptionDialog.dismiss();
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}
