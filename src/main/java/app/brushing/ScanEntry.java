/*
 * Record of one Bluetooth LE scan hit. It holds the scan result, its device and address, the time
 * it was built and a sequence number taken from a class-wide counter; the other flags are left
 * false for other code to set.
 */
package app.brushing;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;

public final class ScanEntry {
    /**
     * Shared by all instances and not synchronized. Each entry built from a non-null result takes
     * the current value and advances it, so the first such entry gets 1.
     */
    public static int g_sequenceCnt = Integer.valueOf(1);
    public boolean active;
    public String address;
    public boolean cached;
    public boolean connected;
    public BluetoothDevice device;
    public boolean notified;
    public boolean paired;
    public boolean removed;
    public int sequence;
    public ScanResult scanResult;
    public long timestamp;

    public ScanEntry(ScanResult result, boolean cached) {
        this.sequence = Integer.valueOf(0);
        this.address = null;
        this.timestamp = -1;
        this.cached = false;
        this.device = null;
        this.scanResult = null;
        this.paired = false;
        this.active = false;
        // A null result gives a placeholder with sequence 0, a null address and timestamp -1. The
        // counter does not advance, and the cached argument is ignored.
        if (result != null) {
            this.sequence = g_sequenceCnt;
            g_sequenceCnt++;
            this.scanResult = result;
            this.device = result.getDevice();
            this.address = result.getDevice().getAddress();
            this.timestamp = System.currentTimeMillis();
            this.cached = cached;
        }
    }
}
