package jp.zennolor.teeth.doltz.activity;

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
}
