package scan;

import app.ble.ForwardingListener;

/**
 * The sound (non-BLE) mode's counterpart of the GATT link: app.ble.BleManager keeps either this or
 * the connection, and reports through the same listener.
 */
public final class BleScanner {

    public static BleScanner instance;

    public boolean enabled = false;
    public ForwardingListener listener = null;

    /**
     * Tells the listener that listening has stopped.
     */
    public void stop() {
        if (listener != null) {
            listener.onScanStopped();
        }
    }

    /**
     * Stops, then drops the listener and the shared instance, so the next sound mode starts afresh.
     */
    public void disableScan() {
        stop();
        enabled = false;
        listener = null;
        instance = null;
    }
}
