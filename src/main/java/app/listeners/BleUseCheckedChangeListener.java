/*
 * Reacts to the BLE/microphone switch: it stores which input is in use and, depending on the
 * relevant permission, either changes the scanning state or shows a permission dialog, then
 * updates the status text for the chosen mode.
 */
package app.listeners;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * BLE / マイクの利用を切り替えるスイッチのリスナー。
 * 設定を保存し、権限があればスキャン状態を切り替え、なければ権限説明ダイアログを表示する。
 */
public final class BleUseCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final BleDeviceSelectActivity activity;

    public BleUseCheckedChangeListener(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        TextView label;
        if (checked) {
            // Both flags are written together so BLE and microphone use stay opposite: checked
            // means BLE on and mic off.
            ApplicationCustom.prefs.edit().putBoolean("isBleUse", true).putBoolean("isMicUse", false).apply();
            if (activity.permissionHelper.isBlePermissionDenied()) {
                // While dialogDone is set, no permission dialog is shown; the second argument is
                // true for the BLE case and false for the sound case below.
                if (!activity.dialogDone) {
                    activity.showCloseDialog(activity.getString(R.string.textBlePermissionDescription), true);
                }
            } else {
                // Scanning starts only if ensureBleReady returns true; the status text is updated
                // either way.
                if (activity.ensureBleReady()) {
                    activity.setScanning(true);
                }
            }
            label = activity.statusText;
            label.setText(R.string.textBleDeviceSelectNotFind);
            return;
        }

        ApplicationCustom.prefs.edit().putBoolean("isBleUse", false).putBoolean("isMicUse", true).apply();
        // Unchecked: scanning stops only when RECORD_AUDIO is granted; if it is denied, the sound
        // permission dialog is shown instead and scanning is left as it is.
        if (!activity.permissionHelper.isPermissionDenied("android.permission.RECORD_AUDIO")) {
            activity.setScanning(false);
        } else {
            if (!activity.dialogDone) {
                activity.showCloseDialog(activity.getString(R.string.textSoundPermissionDescription), false);
            }
        }
        label = activity.statusText;
        label.setText(R.string.textBleDeviceSelectAudioMode);
    }
}
