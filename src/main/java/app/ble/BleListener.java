/*
 * Callbacks for BLE scan results, scan stop, connection changes, readiness, error codes, and
 * characteristic data received or written.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public interface BleListener {
    void onScanResult(ScanResult result);
    void onScanStopped();
    void onConnected(BluetoothDevice device);
    void onDisconnected(BluetoothDevice device);
    void onReady();
    void onError2(int error);
    void onDataReceived(String uuid, byte[] data);
    void onDataWritten(String uuid, byte[] data);
}
