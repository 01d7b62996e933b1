/*
 * Click handler for the enable-Bluetooth button that asks the system to turn Bluetooth on, then
 * closes the description dialog.
 */
package app.listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import java.util.UUID;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;

/**
 * Bluetooth接続機器選択に利用
 * Bluetooth接続機器選択画面で使用する、「Bluetoothを有効にする」ボタンのリスナークラス
 */
public final class BluetoothEnableClickListener implements View.OnClickListener {
    /**
     * BleDeviceSelectActivity
     */
    public final BleDeviceSelectActivity activity;

    /**
     * Activityのリスナーのコンストラクタ―
     *
     * @param activity Activityインスタンス
     */
    public BluetoothEnableClickListener(final BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        final BleDeviceSelectActivity localActivity = this.activity;
        final UUID localFuncUuid = BleDeviceSelectActivity.DEVICE_INFO_SERVICE_UUID;
        try {
            // Bluetoothの接続権限を確認し、有効化を要求
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                    || androidx.core.content.ContextCompat.checkSelfPermission(localActivity, "android.permission.BLUETOOTH_CONNECT") == PackageManager.PERMISSION_GRANTED) {
                final Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Request code 3 identifies this request when the result comes back to the
                // activity.
                localActivity.startActivityForResult(intent, 3);
            }
        } catch (Exception e) {
            // Any failure is only logged, so the dismiss below still runs.
            e.printStackTrace();
        }
        this.activity.descriptionDialog.dismiss();
    }
}
