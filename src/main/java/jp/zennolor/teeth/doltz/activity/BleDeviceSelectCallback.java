package jp.zennolor.teeth.doltz.activity;

import app.brushing.ScanEntry;
import ble.DeviceListAdapter;

/**
 * BLEリスト デバイス選択時のコールバック
 */
public final class BleDeviceSelectCallback implements DeviceListAdapter.DeviceSelectListener {

    /**
     * Screen that owns the device list, kept for the selection callback.
     */
    public final BleDeviceSelectActivity activity;

    /**
     * Creates a new instance.
     */
    public BleDeviceSelectCallback(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    /**
     * Connects the tapped device: ConnectWaitTask drops the current link first and sleeps while it
     * waits, so it runs off the main thread. The connected device, or a tap while a connection is
     * being made, changes nothing.
     */
    @Override
    public void onSelect(ScanEntry entry) {
        if (BleDeviceSelectActivity.isConnectionActive(activity) || activity.bleManager.isConnectedTo(entry.device)) {
            return;
        }
        activity.connectWaitTask.pendingEntry = entry;
        new Thread(activity.connectWaitTask).start();
    }
}
