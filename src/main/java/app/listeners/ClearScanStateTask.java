/*
 * Runs against a BleDeviceSelectActivity to clear the connected flag on scan entries and stop its
 * retry timer. A null device resets every entry in the adapter; otherwise only entries whose
 * address equals the device's address are reset. The list is then refreshed, and the timer, if
 * any, is cancelled and dropped.
 */
package app.listeners;

import android.bluetooth.BluetoothDevice;

import java.util.Timer;

import app.brushing.ScanEntry;
import ble.DeviceListAdapter;
import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;

/** Resets the connection flag of the listed devices and cancels the retry timer. */
public final class ClearScanStateTask implements Runnable {
    public final BleDeviceSelectActivity activity;
    public final BluetoothDevice device;

    public ClearScanStateTask(BleDeviceSelectActivity activity, BluetoothDevice device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public final void run() {

        DeviceListAdapter adapter = this.activity.deviceAdapter;
        if (adapter != null) {
            BluetoothDevice device = this.device;
            int count = adapter.entries.size();

            for (int i = 0; i < count; i++) {
                ScanEntry item = (ScanEntry) adapter.entries.get(i);
                // For example, with three entries and a device whose address matches only the
                // second, just the second entry is reset.
                if (device == null || true == device.getAddress().equals(item.address)) {
                    // Reset connection flag for each requested device entry
                    item.connected = false;
                }
            }

            this.activity.deviceAdapter.notifyDataSetInvalidated();
            this.activity.deviceAdapter.notifyDataSetChanged();
        }

        // Cancel the retry timer
        Timer timer = this.activity.retryTimer;

        if (timer != null) {
            timer.cancel();
            // A cancelled Timer can't take new tasks, so the field is nulled and the next run
            // skips it.
            this.activity.retryTimer = null;
        }
    }
}
