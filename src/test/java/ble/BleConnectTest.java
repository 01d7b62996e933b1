package ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;
import standin.toothbrush.ToothbrushStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleConnectTest {

    /**
     * Shared by the listener callbacks and the test; it holds a ScanResult, a String or a byte[],
     * so each poll's cast depends on the order of the steps.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    // Scan, connect, start the session, write record C2 and read it back from the brush.
    @Test
    public void writtenRecordIsReadBackOverTheLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        new ToothbrushStandIn("AA:BB:CC:DD:EE:01", "EW-DT51").register(app);

        BleManager ble = BleManager.getInstance(app);
        ble.setBleMode(true);
        // Set before startScan so that the first scan result already reaches the queue.
        ble.firstListener = new ForwardingListener(new Recorder());
        assertTrue(ble.startScan());
        // poll gives null when nothing arrives within two seconds, which the next assertion
        // catches.
        ScanResult found = (ScanResult) events.poll(2, TimeUnit.SECONDS);
        assertNotNull(found);
        ble.connect(found.getDevice());
        assertEquals("connected", events.poll(2, TimeUnit.SECONDS));
        assertTrue(ble.startSession());

        // The bytes 12 34 56 78 9A BC give high nibbles 1,3,5,7,9,11 to channelsA and low nibbles
        // 2,4,6,8,10,12 to channelsB, as checked below.
        assertTrue(ble.sendCommandWithData("C2", "123456789ABC000000000000"));
        assertTrue(ble.sendKey("C2"));
        byte[] reply = (byte[]) events.poll(2, TimeUnit.SECONDS);
        PayloadTwo c2 = new PayloadTwo();
        c2.parse(reply);
        assertArrayEquals(new int[]{1, 3, 5, 7, 9, 11}, c2.channelsA);
        assertArrayEquals(new int[]{2, 4, 6, 8, 10, 12}, c2.channelsB);
    }

    private final class Recorder implements BleListener {
        @Override public void onScanResult(ScanResult result) { events.add(result); }
        @Override public void onScanStopped() { }
        @Override public void onConnected(BluetoothDevice device) { events.add("connected"); }
        @Override public void onDisconnected(BluetoothDevice device) { }
        @Override public void onReady() { }
        @Override public void onError2(int error) { }
        @Override public void onDataReceived(String uuid, byte[] data) { }
        // Record replies: [3] = 41 (read answer) and [4] = the key last sent.
        @Override public void onDataWritten(String key, byte[] data) {
            // Only a read answer for the key just sent is queued, so other frames never take the
            // reply's place in the queue.
            if ("41".equals(BleCommandParser.hexAt(3, data)) && key.equals(BleCommandParser.hexAt(4, data))) {
                events.add(data);
            }
        }
    }
}
