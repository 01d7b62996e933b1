/*
 * Wraps one BleListener and passes each event to it unchanged, and drops events while the wrapped
 * listener is null. Because the field is public and mutable, whoever holds the wrapper can
 * redirect events by replacing it or mute them by clearing it.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public final class ForwardingListener implements BleListener {
    /**
     * Read again on every event, so a replacement takes effect from the next call, and setting it
     * to null stops delivery without an error.
     */
    public BleListener listener;

    public ForwardingListener(BleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReady() {
        if(listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onConnected(final BluetoothDevice device) {
        if(listener != null) {
            listener.onConnected(device);
        }
    }

    @Override
    public void onDisconnected(final BluetoothDevice device) {
        if(listener != null) {
            listener.onDisconnected(device);
        }
    }

    @Override
    public void onScanResult(final ScanResult result) {
        if(listener != null) {
            listener.onScanResult(result);
        }
    }

    @Override
    public void onScanStopped() {
        if(listener != null) {
            listener.onScanStopped();
        }
    }

    @Override
    public void onDataReceived(final String uuid, final byte[] data) {
        if(listener != null) {
            listener.onDataReceived(uuid, data);
        }
    }

    @Override
    public void onDataWritten(final String uuid, final byte[] data) {
        if(listener != null) {
            listener.onDataWritten(uuid, data);
        }
    }

    @Override
    public void onError2(final int error) {
        if(listener != null) {
            listener.onError2(error);
        }
    }
}
