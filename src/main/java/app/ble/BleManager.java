/*
 * Sits in front of one shared GATT connection object or, in the other mode, one shared scanner,
 * and setBleMode picks which. Each command is a hex string holding a rolling sequence byte and a
 * checksum. It is written to one fixed characteristic of one fixed service, and its key is stored
 * as pendingData so the reply can be reported under it. Events from either backend reach
 * listenerProxy, which passes each one to up to two listeners. startSession must succeed before
 * sendDataRequest acts, and scheduleCheck drives a timer that retries the setup steps. Every
 * method that uses the connection object returns false or null, or does nothing, while that object
 * is unset.
 */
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

import scan.BleScanner;

import ble.NotifyEnabler;
import ble.RecordSet;
import ble.SemaphoreReleaser;
import ble.GattUuids;

import profile.UserProfileKey;

import preference.PreferenceStore;

import androidx.core.content.ContextCompat;

import ble.BleCommandParser;

public final class BleManager {
    public Context context;
    /**
     * Set only in BLE mode; it is null after setBleMode(false) or after resetConnection.
     */
    public ble.BleManager connection = null;
    /**
     * setBleMode never leaves this and connection set at the same time.
     */
    public BleScanner scanner = null;
    public boolean useBle = true;

    /**
     * Both are called for every forwarded event, first then second; a null one is skipped.
     */
    public ForwardingListener firstListener = null;
    public ForwardingListener secondListener = null;
    public Timer timer;
    /**
     * True between a successful tryConnect and the next poll, which then checks isLinked instead
     * of calling tryConnect again.
     */
    public boolean retrying;
    /**
     * Counts polling rounds that ended without a link; polling stops when it reaches 3.
     */
    public int retryCount;

    /**
     * The one listener given to whichever backend setBleMode selects, so both modes share the same
     * fan-out.
     */
    public ForwardingListener listenerProxy = new ForwardingListener(new BleListener() {
        @Override
        public void onDisconnected(final BluetoothDevice device) {
            // The model is cleared before the listeners run, so they already see connectionState
            // as NONE.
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

    /**
     * Unlike sendCommandWithData, this does not wait on busy. With sequence 10 and key "05", the
     * command is "3004" + "0A" + "8441" + "05" = "30040A844105", and the checksum is appended
     * before conversion to bytes. If the service is missing, getService returns null and the
     * exception is caught, so the method returns false.
     */
    public final boolean sendKey(String key) {
        ble.BleManager mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.servicesReady) {
            String command = String.format(Locale.US, "%s%02X%s%s", "3004", mgr.helper.nextSequence(), "8441", key);
            String packet = command + BleCommandParser.checksum(command);
            // Set before the write, so a reply that arrives during or after the write is reported
            // under this key.
            mgr.pendingData = key;
            try {
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.ALT_CHARACTERISTIC);
                success = mgr.writeValue(BleCommandParser.hexToBytes(packet));
            } catch (Exception e) {
                e.toString();
            }
        }
        return success;
    }

    public final boolean sendCommandWithData(String key, String data) {
        ble.BleManager mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.servicesReady) {
            // Waits up to one second for a running transfer to finish.
            for (int i = 0; i < 100 && mgr.busy; i++) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // With sequence 255, key "0A" and data "1234", the command is "400F" + "FF" + "87" +
            // "0A" + "1234" = "400FFF870A1234".
            String command = String.format(Locale.US, "%s%02X%s%s%s", "400F", mgr.helper.nextSequence(), "87", key, data);
            String packet = command + BleCommandParser.checksum(command);
            data.length();
            mgr.pendingData = key;
            try {
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.ALT_CHARACTERISTIC);
                success = mgr.writeValue(BleCommandParser.hexToBytes(packet));
            } catch (Exception e) {
                e.toString();
            }
        }
        return success;
    }

    public final boolean sendDefaultKey() {
        ble.BleManager mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.servicesReady) {
            // Waits up to one second for a running transfer to finish.
            for (int i = 0; i < 100 && mgr.busy; i++) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // The command is fixed apart from the sequence; with sequence 1 it is "400401844400",
            // and pendingData matches its "00" field.
            String command = String.format(Locale.US, "%s%02X%s%s%s", "4004", mgr.helper.nextSequence(), "8444", "00", "");
            String packet = command + BleCommandParser.checksum(command);
            mgr.pendingData = "00";
            try {
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.ALT_CHARACTERISTIC);
                success = mgr.writeValue(BleCommandParser.hexToBytes(packet));
            } catch (Exception e) {
                e.toString();
            }
        }
        return success;
    }

    /**
     * An existing field is kept as it is, so repeating the same mode changes only useBle. The
     * enabled flag and listener are set only when a backend is newly attached.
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
                if (ble.BleManager.instance == null) {
                    ble.BleManager.instance = new ble.BleManager(ctx);
                }
                ble.BleManager mgr = ble.BleManager.instance;
                connection = mgr;
                mgr.enabled = true;
                mgr.listener = listenerProxy;
            }
        } else {
            useBle = false;
            if (connection != null) {
                connection.release();
                connection = null;
            }
            if (scanner == null) {
                if (BleScanner.instance == null) {
                    BleScanner.instance = new BleScanner();
                }
                BleScanner newScanner = BleScanner.instance;
                scanner = newScanner;
                newScanner.enabled = true;
                newScanner.listener = listenerProxy;
            }
        }
    }

    /**
     * Writes the start command under operationLock and starts a NotifyEnabler thread. After a
     * successful write it sets sessionStarted, which sendDataRequest requires, and blocks the
     * caller for 350 ms before returning true.
     */
    public final boolean startSession() {
        ble.BleManager mgr = connection;
        boolean success = false;
        if (mgr == null) {
            return false;
        }
        if (mgr.servicesReady) {
            String command = String.format(Locale.US, "%s%02X%s%s", "3004", mgr.helper.nextSequence(), "8442", "01");
            String packet = command + BleCommandParser.checksum(command);
            boolean started = false;
            try {
                // acquire waits for operationLock. On the success path this method never releases
                // the lock; only the catch does.
                mgr.operationLock.acquire();
                mgr.characteristic = mgr.gatt.getService(UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9")).getCharacteristic(GattUuids.ALT_CHARACTERISTIC);
                mgr.pendingData = "01";
                started = mgr.writeValue(BleCommandParser.hexToBytes(packet));
                new Thread(new NotifyEnabler(mgr)).start();
            } catch (Exception e) {
                mgr.operationLock.release();
                e.toString();
            }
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

    /**
     * Does nothing unless services are ready and startSession has succeeded. Under operationLock
     * it stores the result of enableNotifications in autoReconnect. It also marks the connection
     * busy, so the waiting send methods hold off for up to one second, and starts a
     * SemaphoreReleaser thread. A true result stops scheduleCheck and ConnectPollTask, which act
     * only while autoReconnect is false.
     */
    public final void sendDataRequest() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return;
        }
        if (mgr.servicesReady && mgr.sessionStarted) {
            try {
                mgr.operationLock.acquire();
                mgr.autoReconnect = mgr.enableNotifications();
                mgr.busy = Boolean.TRUE;
                new Thread(new SemaphoreReleaser(mgr)).start();
            } catch (Exception e) {
                mgr.operationLock.release();
            }
        }
    }

    /**
     * scanAttempts is reset only when no connect is in progress. Returns true once a scan was
     * asked for, and false if the object is disabled.
     */
    public final boolean startScan() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        if (true == mgr.enabled) {
            if (!mgr.connecting) {
                mgr.scanAttempts = 0;
            }
            mgr.startScan();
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
     * The context given on later calls is ignored until resetConnection clears the instance.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            instance = new BleManager(context);
        }
        return instance;
    }

    /**
     * For any model except NONE, this sets the HAS_BLE_CONNECTED flag once and saves the model, so
     * instance must be set at that point. String.valueOf saves the constant name, such as "DT51",
     * not its label "EW-DT51".
     */
    public final static void setConnectedModel(DeviceModel connectedModel) {
        Objects.toString(connectedModel);
        connectionState = connectedModel;
        if(connectedModel != DeviceModel.NONE) {
            if(PreferenceStore.contains(instance.context, UserProfileKey.HAS_BLE_CONNECTED) == false) {
                PreferenceStore.put(instance.context, UserProfileKey.HAS_BLE_CONNECTED, Boolean.valueOf(true));
            }
            ApplicationCustom.prefs.edit().putString("ConnectedModel", String.valueOf(connectedModel)).apply();
        }
    }

    /**
     * True only for the same address as the current device, and only after services are ready; a
     * device still connecting gives false.
     */
    public final boolean isConnectedTo(final BluetoothDevice device) {
        ble.BleManager mgr = connection;
        boolean connectedTo = false;
        if (mgr != null && device != null) {
            BluetoothDevice current = mgr.device;
            if (current != null && device != null && mgr.servicesReady && current.getAddress().equals(device.getAddress())) {
                connectedTo = true;
            }
        }
        return connectedTo;
    }

    /**
     * The static instance is cleared too, so the next getInstance builds a new object with a new
     * context. The listeners are dropped and must be set again.
     */
    public final void resetConnection() {
        if (connection != null) {
            connection.release();
            connection = null;
        }
        if (scanner != null) {
            scanner.disableScan();
            scanner = null;
        }
        if (timer != null) {
            timer.cancel();
        }
        context = null;
        instance = null;
        secondListener = null;
        firstListener = null;
    }

    /**
     * Runs only while autoReconnect is false; it resets the retry state and starts the first
     * ConnectPollTask after 100 ms.
     */
    public final void scheduleCheck() {
        ble.BleManager connection2 = connection;
        if (connection2 == null) {
            return;
        }
        if (connection2.autoReconnect == false) {
            retrying = false;
            retryCount = 0;
            if (timer != null) {
                timer.cancel();
            }
            // A cancelled java.util.Timer accepts no more tasks, so each round of polling gets a
            // new Timer.
            timer = new Timer();
            timer.schedule(new ConnectPollTask(), 100);
        }
    }

    public final BluetoothDevice getDevice() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return null;
        }
        return mgr.device;
    }

    public final boolean isReady() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        return mgr.servicesReady;
    }

    public final void resetData() {
        ble.BleManager mgr = connection;
        if (mgr != null) {
            mgr.state = new RecordSet();
        }
    }

    /**
     * Calls connectGatt only when a device is given, services are not ready, and its address
     * differs from the current device's. Returns true whenever a connection object exists, whether
     * or not a connect was started.
     */
    public final boolean connect(final BluetoothDevice device) {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        if (device != null && true != mgr.servicesReady) {
            BluetoothDevice current = mgr.device;
            if ((current == null || true != current.getAddress().equals(device.getAddress()))
                    && (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(mgr.context, "android.permission.BLUETOOTH_CONNECT") == 0)) {
                // autoConnect is false and transport 2 is TRANSPORT_LE. gatt is stored even when
                // null, and device is set only when a handle came back.
                mgr.device = (mgr.gatt = device.connectGatt(mgr.context, false, mgr.gattCallback, 2)) == null ? null : device;
            }
        }
        return true;
    }

    public final boolean disconnect() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        mgr.disconnect();
        return true;
    }

    /**
     * Requests CONNECTION_PRIORITY_HIGH (1) or CONNECTION_PRIORITY_BALANCED (0). When there is no
     * gatt or the permission is denied, nothing is sent, yet true is still returned.
     */
    public final boolean setHighPriority(boolean enable) {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        if (mgr.gatt != null && (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(mgr.context, "android.permission.BLUETOOTH_CONNECT") == 0)) {
            if (true == enable) {
                mgr.gatt.requestConnectionPriority(1);
            } else {
                mgr.gatt.requestConnectionPriority(0);
            }
        }
        return true;
    }

    public final boolean isLinked() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        return mgr.isLinked();
    }

    public final boolean tryConnect() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        return mgr.enableNotifications();
    }

    public final boolean refresh() {
        ble.BleManager mgr = connection;
        if (mgr == null) {
            return false;
        }
        mgr.stopScan();
        return true;
    }

    // Runs the two setup steps in turn, starting over up to three times.
    public final class ConnectPollTask extends TimerTask {
        /**
         * The first pass calls tryConnect; on success the next pass, 500 ms later, checks isLinked
         * instead. A failed step sets retrying to false and raises retryCount. From 0 to 1 and
         * from 1 to 2 it reschedules after 100 ms, and from 2 to 3 it cancels, so at most three
         * rounds run.
         */
        @Override
        public final void run() {
            ble.BleManager connection2 = connection;
            if (connection2 == null) {
                timer.cancel();
                return;
            }
            // Once autoReconnect is true, whether set by sendDataRequest or an earlier pass, the
            // task ends without scheduling another.
            if (connection2.autoReconnect == false) {
                // When retrying is true the condition short-circuits, so tryConnect is not called
                // on the pass that checks the link.
                if (retrying || tryConnect() == false) {
                    if (retrying && true == isLinked()) {
                        // A link found after the connect attempt marks autoReconnect, which ends
                        // all further passes.
                        connection2.autoReconnect = true;
                        timer.cancel();
                    } else {
                        retrying = false;
                        if (++retryCount < 3) {
                            timer.schedule(new ConnectPollTask(), 100);
                        } else {
                            timer.cancel();
                        }
                    }
                } else {
                    retrying = true;
                    timer.schedule(new ConnectPollTask(), 500);
                }
            }
        }
    }

    /**
     * Device chosen on the selection screen and not yet registered.
     */
    public BluetoothDevice pendingDevice = null;

    /**
     * Sets the key under which the next replies are reported.
     */
    public final void setPendingCommand(String key) {
        if (connection != null) {
            connection.pendingData = key;
        }
    }

    /**
     * Forgets the key of the command last sent, so no late reply is taken for the next one.
     */
    public final void clearCommandQueue() {
        if (connection != null) {
            connection.pendingData = null;
        }
    }

    /**
     * Sets or clears the flag the send methods wait on.
     */
    public final void setBusy(boolean busy) {
        // Only sendCommandWithData and sendDefaultKey wait on this flag; sendKey and startSession
        // write at once.
        if (connection != null) {
            connection.busy = busy;
        }
    }

    public static DeviceModel connectionState = DeviceModel.NONE;

    @SuppressLint("StaticFieldLeak")
    public static BleManager instance;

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
