package app.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;

import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import scan.Scanner;

import ble.GattConnection;
import ble.NotifyEnabler;
import ble.RecordSet;
import ble.SemaphoreReleaser;
import ble.GattUuids;

import settings.UserProfileKey;

import prefs.PreferenceStore;

import compat.ColorHelper;

import util.BleCommandParser;

/**
 * Sends commands to the device over GATT, or switches to scanning, and fans every callback out to
 * at most two listeners.
 */
public final class BleManager {
    public Context context;
    public GattConnection connection = null;
    public Scanner scanner = null;
    public boolean useBle = true;

    public ForwardingListener firstListener = null;
    public ForwardingListener secondListener = null;
    public Timer timer;
    public boolean retrying;
    public int retryCount;

    /**
     * Each callback goes to firstListener and then to secondListener. Either may be null.
     */
    public ForwardingListener listenerProxy = new ForwardingListener(new BleListener() {
        @Override
        public void onDisconnected(final BluetoothDevice device) {
            // The connected model is reset to NONE before any listener hears of the disconnect.
            BleManager.setConnectedModel(DeviceModel.NONE);
            if (firstListener != null) {
                firstListener.onDisconnected(device);
            }
            if (secondListener != null) {
                secondListener.onDisconnected(device);
            }
        }
        @Override
        public void onScanResult(ScanResult result) {
            if (firstListener != null) {
                firstListener.onScanResult(result);
            }
            if (secondListener != null) {
                secondListener.onScanResult(result);
            }
        }
        @Override
        public void onDataReceived(final String uuid, final byte[] data) {
            if (firstListener != null) {
                firstListener.onDataReceived(uuid, data);
            }
            if (secondListener != null) {
                secondListener.onDataReceived(uuid, data);
            }
        }
        @Override
        public void onScanStopped() {
            if (firstListener != null) {
                firstListener.onScanStopped();
            }
            if (secondListener != null) {
                secondListener.onScanStopped();
            }
        }
        @Override
        public void onError2(final int error) {
            if (firstListener != null) {
                firstListener.onError2(error);
            }
            if (secondListener != null) {
                secondListener.onError2(error);
            }
        }
        @Override
        public void onDataWritten(final String uuid, final byte[] data) {
            if (firstListener != null) {
                firstListener.onDataWritten(uuid, data);
            }
            if (secondListener != null) {
                secondListener.onDataWritten(uuid, data);
            }
        }
        @Override
        public void onReady() {
            if (firstListener != null) {
                firstListener.onReady();
            }
            if (secondListener != null) {
                secondListener.onReady();
            }
        }
        @Override
        public void onConnected(final BluetoothDevice device) {
            if (firstListener != null) {
                firstListener.onConnected(device);
            }
            if (secondListener != null) {
                secondListener.onConnected(device);
            }
        }
    });

    public final boolean sendKey(String key) {
        GattConnection mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.connected) {
            // The sequence number is printed as at least two uppercase hex digits. For example,
            // sequence 10 with key "AB" gives "30040A8441AB".
            String command = String.format(Locale.US, "%s%02X%s%s", "3004", mgr.sequence.next(), "8441", key);
            // The checksum of the hex command text is appended, and the whole string is then
            // converted to bytes.
            String packet = android.support.v4.media.c_2.i(command).append(BleCommandParser.checksum(command)).toString();
            // Set before the write, so the key is already recorded when the write result arrives.
            mgr.pendingData = key;
            try {
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.COMMAND_CHARACTERISTIC);
                success = mgr.write(BleCommandParser.hexToBytes(packet));
            } catch (Exception e) {
                e.toString();
            }
        }
        return success;
    }

    public final boolean sendCommandWithData(String key, String data) {
        GattConnection mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.connected) {
            // Waits up to one second for a running transfer to finish.
            for (int i = 0; i < 100 && mgr.busy; i++) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The data is appended after the key without any separator.
            String command = String.format(Locale.US, "%s%02X%s%s%s", "400F", mgr.sequence.next(), "87", key, data);
            String packet = android.support.v4.media.c_2.i(command).append(BleCommandParser.checksum(command)).toString();
            data.length();
            mgr.pendingData = key;
            try {
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.COMMAND_CHARACTERISTIC);
                success = mgr.write(BleCommandParser.hexToBytes(packet));
            } catch (Exception e) {
                e.toString();
            }
        }
        return success;
    }

    public final boolean sendDefaultKey() {
        GattConnection mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.connected) {
            // Waits up to one second for a running transfer to finish.
            for (int i = 0; i < 100 && mgr.busy; i++) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            String command = String.format(Locale.US, "%s%02X%s%s%s", "4004", mgr.sequence.next(), "8444", "00", "");
            String packet = android.support.v4.media.c_2.i(command).append(BleCommandParser.checksum(command)).toString();
            mgr.pendingData = "00";
            try {
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.COMMAND_CHARACTERISTIC);
                success = mgr.write(BleCommandParser.hexToBytes(packet));
            } catch (Exception e) {
                e.toString();
            }
        }
        return success;
    }

    /**
     * Only one of connection and scanner is kept. Switching modes disables and drops the other
     * one. Both come from shared singletons and report through listenerProxy.
     */
    public final void setBleMode(boolean bleMode) {
        if (true == bleMode) {
            useBle = true;
            if (scanner != null) {
                scanner.disableScan();
                scanner = null;
            }
            if (connection == null) {
                Context ctx = context;
                if (GattConnection.instance == null) {
                    GattConnection.instance = new GattConnection(ctx);
                }
                GattConnection mgr = GattConnection.instance;
                connection = mgr;
                mgr.enabled = true;
                mgr.listener = listenerProxy;
            }
        } else {
            useBle = false;
            if (connection != null) {
                connection.disableConnection();
                connection = null;
            }
            if (scanner == null) {
                if (Scanner.instance == null) {
                    Scanner.instance = new Scanner();
                }
                Scanner newScanner = Scanner.instance;
                scanner = newScanner;
                newScanner.enabled = true;
                newScanner.listener = listenerProxy;
            }
        }
    }

    public final boolean startSession() {
        GattConnection mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.connected) {
            String command = String.format(Locale.US, "%s%02X%s%s", "3004", mgr.sequence.next(), "8442", "01");
            String packet = android.support.v4.media.c_2.i(command).append(BleCommandParser.checksum(command)).toString();
            boolean started = false;
            try {
                // On success the lock stays held. It is released here only when an exception is
                // thrown.
                mgr.writeLock.acquire();
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.COMMAND_CHARACTERISTIC);
                mgr.pendingData = "01";
                started = mgr.write(BleCommandParser.hexToBytes(packet));
                new Thread(new NotifyEnabler(mgr)).start();
            } catch (Exception e) {
                mgr.writeLock.release();
                e.toString();
            }
            // sessionStarted is what later lets sendDataRequest run. The 350 ms sleep blocks the
            // caller before it gets true.
            if (started) {
                mgr.sessionStarted = true;
                try {
                    Thread.sleep(350L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                success = started;
            }
        }
        return success;
    }

    public final void sendDataRequest() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return;
        }
        if (mgr.connected && mgr.sessionStarted) {
            try {
                // Acquired like in startSession. It is released here only if setup throws. busy is
                // set to true, and the send methods wait on that flag for up to a second.
                mgr.writeLock.acquire();
                mgr.isAutoReconnect = mgr.runAutoReconnect();
                mgr.busy = Boolean.TRUE;
                new Thread(new SemaphoreReleaser(mgr)).start();
            } catch (Exception e) {
                mgr.writeLock.release();
            }
        }
    }

    public final boolean startScan() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        if (true == mgr.enabled) {
            // The attempt counter is reset only when no connection is already in progress.
            if (!mgr.connecting) {
                mgr.connectAttempts = 0;
            }
            mgr.startConnection();
            return true;
        }
        return false;
    }

    public BleManager(Context context) {
        this.timer = null;
        this.retrying = false;
        this.retryCount = 0;
        this.context = context;
    }

    /**
     * The context is used only by the first call. Later calls return the existing instance
     * unchanged.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /**
     * When the model is not NONE, instance must already be set, because its context is
     * dereferenced. The enum name is stored, not its label, for example "DT51".
     */
    public final static void setConnectedModel(DeviceModel connectedModel) {
        Objects.toString(connectedModel);
        connectionState = connectedModel;
        if(connectedModel != DeviceModel.NONE) {
            // The first-connection flag is written only once and never overwritten.
            if(PreferenceStore.contains(instance.context, UserProfileKey.HAS_BLE_CONNECTED) == false) {
                PreferenceStore.put(instance.context, UserProfileKey.HAS_BLE_CONNECTED, Boolean.valueOf(true));
            }
            ApplicationCustom.prefs.edit().putString("ConnectedModel", String.valueOf(connectedModel)).apply();
        }
    }

    public final boolean isConnectedTo(final BluetoothDevice device) {
        GattConnection mgr = connection;
        boolean connectedTo = false;
        if (mgr != null && device != null) {
            BluetoothDevice current = mgr.device;
            if (current != null && device != null && mgr.connected && current.getAddress().equals(device.getAddress())) {
                connectedTo = true;
            }
        }
        return connectedTo;
    }

    public final void resetConnection() {
        if (connection != null) {
            connection.disableConnection();
            connection = null;
        }
        if (scanner != null) {
            scanner.disableScan();
            scanner = null;
        }
        // Clearing the static instance makes the next getInstance build a new manager with a new
        // context.
        context = null;
        instance = null;
        secondListener = null;
        firstListener = null;
    }

    public final void scheduleCheck() {
        GattConnection connection2 = connection;
        if (connection2 == null) {
            return;
        }
        // Starts a fresh round: up to three failed passes, the first after 100 ms.
        if (connection2.isAutoReconnect == false) {
            retrying = false;
            retryCount = 0;
            timer = new Timer();
            timer.schedule(new ConnectPollTask(), 100);
        }
    }

    public final BluetoothDevice getDevice() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return null;
        }
        return mgr.device;
    }

    public final boolean isReady() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        return mgr.connected;
    }

    public final void resetData() {
        GattConnection mgr = connection;
        if (mgr != null) {
            mgr.records = new RecordSet();
        }
    }

    public final boolean connect(final BluetoothDevice device) {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        // Nothing happens when already connected, or when the device has the same address as the
        // current one. true is still returned.
        if (device != null && true != mgr.connected) {
            BluetoothDevice current = mgr.device;
            if ((current == null || true != current.getAddress().equals(device.getAddress()))
                    && (Build.VERSION.SDK_INT < 31 || ColorHelper.checkSelfPermission(mgr.context, "android.permission.BLUETOOTH_CONNECT") == 0)) {
                // Uses autoConnect false and transport 2, which is TRANSPORT_LE. If connectGatt
                // returns null, device is cleared.
                mgr.device = (mgr.gatt = device.connectGatt(mgr.context, false, mgr.gattCallback, 2)) == null ? null : device;
            }
        }
        return true;
    }

    public final boolean disconnect() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        mgr.disconnect();
        return true;
    }

    public final boolean setHighPriority(boolean enable) {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        if (mgr.gatt != null && (Build.VERSION.SDK_INT < 31 || ColorHelper.checkSelfPermission(mgr.context, "android.permission.BLUETOOTH_CONNECT") == 0)) {
            if (true == enable) {
                // 1 requests CONNECTION_PRIORITY_HIGH and 0 requests CONNECTION_PRIORITY_BALANCED.
                mgr.gatt.requestConnectionPriority(1);
            } else {
                mgr.gatt.requestConnectionPriority(0);
            }
        }
        return true;
    }

    public final boolean isLinked() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        return mgr.isLinked();
    }

    public final boolean tryConnect() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        return mgr.runAutoReconnect();
    }

    public final boolean refresh() {
        GattConnection mgr = connection;
        if (mgr == null) {
            return false;
        }
        mgr.stopConnection();
        return true;
    }

    // Runs the two setup steps in turn, starting over up to three times.
    public final class ConnectPollTask extends TimerTask {
        @Override
        public final void run() {
            GattConnection connection2 = connection;
            if (connection2.isAutoReconnect == false) {
                if (retrying || tryConnect() == false) {
                    if (retrying && true == isLinked()) {
                        // A link found after the connect attempt marks isAutoReconnect, which ends
                        // all further passes.
                        connection.isAutoReconnect = true;
                    } else {
                        // A failed pass is rescheduled only while the count is below 3. The third
                        // failure makes it 3, and no pass follows.
                        if (++retryCount < 3) {
                            timer.schedule(new ConnectPollTask(), 100);
                        }
                    }
                } else {
                    retrying = true;
                    timer.schedule(new ConnectPollTask(), 500);
                }
            }
        }
    }

    public static DeviceModel connectionState = DeviceModel.NONE;

    @SuppressLint("StaticFieldLeak")
    public static BleManager instance;

    /**
     * Each constant has a display label that is separate from its enum name.
     */
    public enum DeviceModel {
        DT51("EW-DT51"),
        DT72("EW-DT72"),
        DT73("EW-DT73"),
        NONE("NONE");

        public String label;

        private DeviceModel(String label) {
            this.label = label;
        }
    }
}
