/*
 * Reacts to Bluetooth adapter state broadcasts for the application. When the adapter turns off, it
 * disconnects the app.ble manager; when it turns on, it resets the connection state of the
 * separate ble.BleManager singleton. Once the adapter is fully on or off, it tells the current
 * activity, if that activity listens, whether Bluetooth is now available.
 */
package jp.zennolor.teeth.doltz.controller;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import app.ble.BleManager;

public final class BluetoothStateReceiver extends BroadcastReceiver {

    public final ApplicationCustom application;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra is treated as STATE_OFF.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        // From API level 31, the broadcast is ignored unless both BLUETOOTH_CONNECT and
        // BLUETOOTH_SCAN are granted, so without them no reset or notification happens.
        if (Build.VERSION.SDK_INT >= 31) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") !=
                    PackageManager.PERMISSION_GRANTED
                    ||
                    androidx.core.content.ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_SCAN") !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        if (state == BluetoothAdapter.STATE_TURNING_OFF) {
            BleManager manager = BleManager.getInstance(context.getApplicationContext());
            manager.disconnect();
            if (manager.connection != null) {
                manager.connection.servicesReady = false;
            }
        } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
            Context appContext = application.getApplicationContext();
            // The singleton is created on demand so the reset below always has an instance to work
            // on.
            if (ble.BleManager.instance == null) {
                ble.BleManager.instance = new ble.BleManager(appContext);
            }
            ble.BleManager connection = ble.BleManager.instance;
            connection.servicesReady = false;
            connection.connecting = false;
            if (connection.gatt != null) {
                connection.gatt = null;
            }
            // The listener is told of the disconnect with the old device before that device is
            // cleared.
            if (connection.listener != null) {
                connection.listener.onDisconnected(connection.device);
            }
            connection.device = null;
        }
        if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.STATE_ON) {
            Activity currentActivity = application.currentActivity;
            if (currentActivity instanceof ApplicationCustom.ActivityVisibilityListener) {
                // true for STATE_ON and false for STATE_OFF; the two transition states never reach
                // here.
                boolean visible = state == BluetoothAdapter.STATE_ON;
                ((ApplicationCustom.ActivityVisibilityListener) currentActivity)
                        .onVisibilityChanged(visible);
            }
        }
    }

    public BluetoothStateReceiver(ApplicationCustom application) {
        this.application = application;
    }
}
