/*
 * Lists nearby Bluetooth LE toothbrushes, connects to one and starts the command exchange that the
 * inherited sync code carries on. onCreate builds a ForwardingListener whose callbacks do the
 * work: scan results fill the DeviceListAdapter, a name read tags each entry with a model, the
 * first tagged device is connected while autoConnect is set, and a connection records the address
 * and model and then sends C1, plus CD for the DT73 model. onStart creates the worker
 * HandlerThread and, from the isBleUse preference and the permission state, either starts a
 * repeating scan or switches to audio mode. Permission and settings dialogs report back through
 * onRequestPermissionsResult and onActivityResult. On first run a timer task waits until the
 * manager is ready and readyToProcess is set, then moves on to BleDeviceSelectActivity3.
 */
package jp.zennolor.teeth.doltz.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import app.listeners.BleDeviceCancelClickListener;
import app.listeners.BleDeviceSelectClickListener;
import app.listeners.BleDeviceSelectClickListener2;
import app.listeners.BleUseCheckedChangeListener;
import app.listeners.BluetoothEnableClickListener;
import app.listeners.ClearScanStateTask;
import app.listeners.DeviceSelectDialogClickListener;
import app.listeners.DeviceSelectNextClickListener;
import listeners.LocationSettingClickListener;

import app.course.SoundSettingsManager;
import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;
import app.input.PermissionHelper;
import app.timer.SessionController;
import ble.DeviceListAdapter;
import ble.PacketParser;
import ble.RecordSet;
import app.brushing.ScanEntry;
import analytics.AnalyticsTracker;
import ble.BleCommandParser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataPrivacySetting;

// === Class Declaration
public class BleDeviceSelectActivity extends ToothbrushSyncActivity implements ApplicationCustom.ActivityVisibilityListener {

    // === Constants
    public static final UUID DEVICE_INFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * 0x180A and 0x2A24 are the standard Bluetooth SIG Device Information service and Model Number
     * String characteristic, written in the 128-bit base UUID form.
     */
    public static final UUID MODEL_NUMBER_CHARACTERISTIC_UUID = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    /** Service of the demo device the guidance path targets; unset until a demo device is chosen. */
    public static UUID DEMO_UUID = null;

    // === Fields
    Handler handler = new Handler(Looper.getMainLooper());
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned in onCreate; onPause sets it back to null and nothing shown here assigns it again.
     */
    public Handler mainHandler;
    //Switchボタン
    public Switch bleSwitch;
    /**
     * Starts true; cleared after the first automatic connect in onScanResult, and in onCreate when
     * the manager already holds a device, so later results only join the list.
     */
    public boolean autoConnect = true;
    public Button nextButton;
    public TextView statusText;
    public LinearLayout cardLayout;
    /**
     * Comes from the firstrun preference, default true; it picks the initial-setup flow with its
     * own header and button listeners, a hidden card and the connection check that advances to
     * BleDeviceSelectActivity3.
     */
    public boolean firstRun = false;
    public BleManager bleManager = null;
    /**
     * Shares the devices list given to it in onCreate; its entries list and getCount drive every
     * status-text choice below.
     */
    public DeviceListAdapter deviceAdapter = null;
    public ListView deviceList;
    /**
     * Raw list handed to the adapter; findDeviceByAddress reads it as ScanEntry items, so it must
     * hold only ScanEntry values.
     */
    public ArrayList devices = null;
    /**
     * Installed as bleManager.secondListener while this screen scans or waits; onDestroy removes
     * it only if it is still the one installed.
     */
    public ForwardingListener scanner = null;

    public PermissionHelper permissionHelper;
    /**
     * Set on a permanent refusal of the request-18 (scan) or request-19 (audio) permission; when
     * both are set, the next permission result shows only the unavailable message.
     */
    public boolean blePermissionRejected = false;
    public boolean soundPermissionRejected = false;
    /**
     * True when onCreate listed a device the manager already held; onStart uses it for the status
     * text, and the connect and disconnect callbacks reset it.
     */
    public boolean deviceFound = false;

    /**
     * Repeating list refresh; a new Timer is made for each scan because a cancelled
     * java.util.Timer cannot schedule again.
     */
    public Timer scanTimer = null;
    public Timer retryTimer = null;
    /**
     * Set once a permission request leaves from a dialog, so onStart does not reopen the
     * explanation dialog meanwhile; onRequestPermissionsResult clears it.
     */
    public boolean dialogDone;
    public AlertDialog descriptionDialog = null;
    public AlertDialog resultDialog = null;

    /**
     * onConnected waits on this lock for up to 5 s while no model is recorded, and each finished
     * name read calls notifyAll on it.
     */
    public final Object connectLock = new Object();
    public boolean movieFromMainMenu = false;
    public boolean connectPending = false;

    public boolean connected = false;
    /**
     * Keeps the start-application post to once per activity instance, even when the first reply
     * arrives again after a reconnect.
     */
    public boolean startApplicationSent = false;

    /**
     * Made in onCreate; the task is scheduled only from onConnected during first run and is
     * cancelled when it advances or in onDestroy.
     */
    public Timer connectionTimer = null;
    public TimerTask connectionCheckTask = null;
    /**
     * Set when a connect begins; cleared by updateDeviceView, onCommunicationError, onStop and a
     * failing ConnectWaitTask.
     */
    public boolean connectionInProgress = false;
    /** The GATT connection this screen holds open, if any. */
    public android.bluetooth.BluetoothGatt activeConnection = null;

    /**
     * Holds loggedInFlag and lockedFlag, which let ensureBleReady show its location and Bluetooth
     * dialogs only while each flag is still false.
     */
    public ApplicationCustom applicationCustom;

    /**
     * Wires the views and listeners, copies the sound modes, builds the BLE listener, lists a
     * device the manager already holds and prepares the first-run connection check; scanning
     * itself starts later, in onStart.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices_select);

        // Read intent extra
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            movieFromMainMenu = extras.getBoolean("MOVIE_FROM_MAIN_MENU", false);
        }

        // 初回起動判定
        firstRun = ApplicationCustom.prefs.getBoolean("firstrun", true);

        permissionHelper = new PermissionHelper(this);

        nextButton = ((Button) findViewById(R.id.btn_Next));
        bleSwitch = findViewById(R.id.switchBleUse);

        HeaderWidget header = findViewById(R.id.ble_device_select_header);
        ImageView backBtn = header.findViewById(R.id.btn_back);

        // A DATA_TRANSFER extra marks arrival from another device flow; it is passed to
        // NextButtonClickListener and hides the back button.
        boolean isFromConnectByOtherDevices = false;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromConnectByOtherDevices = bundle.getBoolean("DATA_TRANSFER", false);
        }

        if (firstRun) {
            header.setTitle(getString(R.string.labelDoltzConnectInitialize));
            nextButton.setOnClickListener(new DeviceSelectNextClickListener(this));
            backBtn.setOnClickListener(new BleDeviceSelectClickListener2(this));
        } else {
            header.setBackBtnVisibility(true);
            nextButton.setOnClickListener(new NextButtonClickListener(this, isFromConnectByOtherDevices));
            backBtn.setOnClickListener(new BleDeviceCancelClickListener(this));
        }

        // Runs after the branch above, so it overrides the setBackBtnVisibility(true) of the
        // non-first-run case.
        if (isFromConnectByOtherDevices) {
            header.setBackBtnVisibility(false);
        }

        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_DOLTZ_CONNECT", "");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        applicationCustom = (ApplicationCustom) getApplication();
        mainHandler = new Handler(Looper.getMainLooper());

        // Copies six mode values of the sound settings singleton into the zone fields inherited
        // from ToothbrushSyncActivity; the later load in onConnected does not copy them again
        // here.
        SoundSettingsManager sound = SoundSettingsManager.getInstance(this.getApplicationContext());
        soundSettingsManager = sound;
        firstZoneTarget = sound.modeWClean;
        secondZoneTarget = sound.modeNormal;
        thirdZoneTarget = sound.modeSoft;
        firstZoneCurrent = sound.modeSensitive;
        secondZoneCurrent = sound.modeGumCare;
        thirdZoneCurrent = sound.modeCustom;

        deviceList = (ListView) findViewById(R.id.device_list);
        devices = new ArrayList();
        deviceAdapter = new DeviceListAdapter(this, devices);

        ScanResult result;

        bleManager = BleManager.getInstance(getApplicationContext());

        // Every BLE callback for this screen arrives here; view changes are posted with
        // runOnUiThread, while list entries and flags are changed on the calling thread.
        scanner = new ForwardingListener(new BleListener() {
            @Override
            public void onConnected(BluetoothDevice device) {
                connected = true;
                // Marks each list entry with the connected address, so duplicates of one address
                // are all marked.
                int size = deviceAdapter.entries.size();
                for (int i = 0; i < size; i++) {
                    ScanEntry listEntry = (ScanEntry) deviceAdapter.entries.get(i);
                    if (true == device.getAddress().equals(listEntry.address)) {
                        listEntry.connected = true;
                    }
                }
                ApplicationCustom.prefs.edit().putString("MAC Address", device.getAddress()).apply();
                // The model comes from flags set by the name read: removed maps to DT73, notified
                // to DT72 and neither to DT51, so a listed device whose name read has not finished
                // counts as DT51; an address missing from the list leaves the model unchanged.
                ScanEntry matchedEntry = findDeviceByAddress(device.getAddress());
                if (matchedEntry != null) {
                    if (matchedEntry.removed) {
                        BleManager.setConnectedModel(BleManager.DeviceModel.DT73);
                    } else if (matchedEntry.notified) {
                        BleManager.setConnectedModel(BleManager.DeviceModel.DT72);
                    } else {
                        BleManager.setConnectedModel(BleManager.DeviceModel.DT51);
                    }
                } else {
                    UUID serviceUuid = DEVICE_INFO_SERVICE_UUID;
                    device.getAddress();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingDialog(R.string.labelLoadingDialogMessage);
                        updateDeviceView(BleDeviceSelectActivity.this, null);
                        deviceAdapter.notifyDataSetInvalidated();
                        deviceAdapter.notifyDataSetChanged();
                        // The after-connected text is shown only when at least one entry is
                        // listed.
                        if (1 <= deviceAdapter.getCount()) {
                            statusText.setText(R.string.textBleDeviceSelectAfterConnected);
                        }
                    }
                });
                // Reads the saved sound settings; any exception falls back to initDefaults, so the
                // exchange below starts with defaults rather than stopping.
                SoundSettingsManager mgr = SoundSettingsManager.getInstance(getApplicationContext());
                try {
                    mgr.load();
                } catch (Exception e) {
                    UUID serviceUuid2 = DEVICE_INFO_SERVICE_UUID;
                    e.getLocalizedMessage();
                    mgr.initDefaults();
                }
                // When connectionState is still NONE, waits up to 5000 ms for a name read to call
                // notifyAll and goes on after a timeout as well. C1 is always sent next, and CD
                // only when the model is DT73.
                synchronized (connectLock) {
                    if (BleManager.connectionState == BleManager.DeviceModel.NONE) {
                        try {
                            connectLock.wait(5000);
                        } catch (InterruptedException e2) {
                            e2.printStackTrace();
                        }
                    }
                    connectDefault();
                    if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
                        connectAlternate();
                    }
                }
                if (true == firstRun) {
                    // A java.util.TimerTask can be scheduled only once, so a later call for the
                    // same instance is skipped. The first check comes after 1000 ms and later
                    // checks every 3000 ms, so at 1 s, 4 s, 7 s and so on.
                    try {
                        connectionTimer.scheduleAtFixedRate(connectionCheckTask, 1000L, 3000L);
                    } catch (IllegalStateException e) {
                        // Already scheduled by an earlier connection; that schedule keeps running.
                    }
                }
                // Reset so onStart no longer reports the device listed at creation.
                deviceFound = false;
            }

            @Override
            public void onReady() {
            }

            @Override
            public void onDisconnected(BluetoothDevice device) {
                // Clears the model, unmarks entries with the dropped address and refreshes the
                // list and the status text on the UI thread.
                connected = false;
                connectPending = false;

                BleManager.setConnectedModel(BleManager.DeviceModel.NONE);
                int size = deviceAdapter.entries.size();
                for (int i = 0; i < size; i++) {
                    ScanEntry listEntry = (ScanEntry) deviceAdapter.entries.get(i);
                    // Both device and entry device are checked for null here before the address
                    // compare.
                    if (device != null && listEntry.device != null && device.getAddress().equals(listEntry.address)) {
                        listEntry.connected = false;
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateDeviceView(BleDeviceSelectActivity.this, device);
                        deviceAdapter.notifyDataSetInvalidated();
                        deviceAdapter.notifyDataSetChanged();
                        // Zero or one entries give the not-found text, two or more the select
                        // text; for example one remaining entry shows not-found.
                        statusText.setText(deviceAdapter.getCount() <= 1 ? R.string.textBleDeviceSelectNotFind : R.string.textBleDeviceSelect);
                    }
                });
                deviceFound = false;
            }

            @Override
            public void onError2(int i) {
            }

            @Override
            public void onScanResult(ScanResult scanResult) {
                // Maps the adapter state to 3 (turning on), 2 (on) or 1 (any other); a result is
                // dropped unless the adapter is fully on.
                BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
                int state = btAdapter.getState();
                int bleState = 1;
                if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    bleState = 3;
                } else if (state == BluetoothAdapter.STATE_ON) {
                    bleState = 2;
                }
                if (bleState != 2) {
                    UUID serviceUuid = DEVICE_INFO_SERVICE_UUID;
                    return;
                }
                // A null entry means the adapter added nothing for this result; then only the
                // status text changes, based on whether the manager is ready.
                final ScanEntry entry = deviceAdapter.addScanResult(scanResult, false);
                if (entry == null) {
                    if (1 <= deviceAdapter.getCount()) {
                        statusText.setText(bleManager.isReady() ? R.string.textBleDeviceSelectAfterConnected : R.string.textBleDeviceSelect);
                        return;
                    }
                    return;
                }
                // Reads the device name: an exact match to the DT72 model name sets notified, to
                // DT73 sets removed, and any name sets paired; then waiters on connectLock are
                // woken.
                readDeviceName(scanResult.getDevice(), new StringReadCallback() {
                    @Override
                    public void onStringRead(String name) {
                        entry.notified = "EW-DT72".equals(name);
                        entry.removed = "EW-DT73".equals(name);
                        entry.paired = true;
                        synchronized (connectLock) {
                            connectLock.notifyAll();
                        }
                        // The first result whose name read finishes while autoConnect is set
                        // starts a connection; readyToProcess is cleared so the first-run check
                        // waits for the new exchange, and clearing autoConnect keeps later results
                        // to listing only.
                        if (autoConnect) {
                            scanResult.getDevice();
                            connectionInProgress = true;
                            readyToProcess = false;
                            runOnUiThread(new StartScanTimerRunnable(BleDeviceSelectActivity.this));
                            bleManager.connect(scanResult.getDevice());
                            autoConnect = false;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceAdapter.refreshItems();
                                deviceAdapter.notifyDataSetInvalidated();
                                deviceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
                // Refreshes the list for every accepted result at once, without waiting for the
                // name read, which refreshes it again when it finishes.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        statusText.setText(deviceAdapter.getCount() == 0 ? R.string.textBleDeviceSelectNotFind : R.string.textBleDeviceSelect);
                        deviceAdapter.refreshItems();
                        deviceAdapter.notifyDataSetInvalidated();
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onScanStopped() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceAdapter.notifyDataSetInvalidated();
                        deviceAdapter.notifyDataSetChanged();
                        // An empty list shows not-found; a non-empty one shows the after-connected
                        // text.
                        statusText.setText(deviceAdapter.getCount() == 0
                                ? R.string.textBleDeviceSelectNotFind
                                : R.string.textBleDeviceSelectAfterConnected);
                    }
                });
            }

            @Override
            public void onDataWritten(final String key, final byte[] data) {
                // Only key 01 whose data also has 01 at hexAt(4, data) counts as the first reply:
                // it stores useModel and posts the start-application event with the model name and
                // the parsed heater value.
                if ("01".equals(key)) {
                    if (BleCommandParser.hexAt(4, data).equals(key)) {
                        RecordSet records = new RecordSet();
                        PacketParser recordBinary = records.parseRecord(data);
                        String deviceName2 = "";
                        // useModel: NONE gives 0, DT51 gives 1, DT72 and DT73 both give 3; the
                        // name sent is empty for NONE.
                        switch (BleManager.connectionState) {
                            case NONE:
                                deviceName2 = "";
                                ApplicationCustom.prefs.edit().putInt("useModel", 0).apply();
                                break;
                            case DT51:
                                deviceName2 = "EW-DT51";
                                ApplicationCustom.prefs.edit().putInt("useModel", 1).apply();
                                break;
                            case DT72:
                                deviceName2 = "EW-DT72";
                                ApplicationCustom.prefs.edit().putInt("useModel", 3).apply();
                                break;
                            case DT73:
                                deviceName2 = "EW-DT73";
                                ApplicationCustom.prefs.edit().putInt("useModel", 3).apply();
                                break;
                        }

                        // Both privacy choices come from preferences and count as false when never
                        // saved.
                        PostEventReqEventDataPrivacySetting privacySetting = new PostEventReqEventDataPrivacySetting(
                                ApplicationCustom.prefs.getBoolean("BrushReplaceTimeNotify", false),
                                ApplicationCustom.prefs.getBoolean("UsageRecord", false));

                        if (!startApplicationSent) {
                            startApplicationSent = true;
                            WebApiManager.INSTANCE.postStartApplication(
                                    deviceName2,
                                    recordBinary.heater,
                                    privacySetting,
                                    null);
                        }
                    }
                }
                // Locks the anonymous listener, not the activity. Every reply, not only 01, is
                // acknowledged and handed to onDataReceived2 on the worker thread; with no
                // workerHandler yet, nothing is done, and any exception there ends in
                // onCommunicationError.
                synchronized (this) {
                    if (BleDeviceSelectActivity.this.workerHandler != null) {
                        BleDeviceSelectActivity.this.onAcknowledged(BleCommandParser.hexAt(4, data));
                        BleDeviceSelectActivity.this.workerHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    onDataReceived2(key, data);
                                } catch (Exception e) {
                                    onCommunicationError();
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onDataReceived(String key, byte[] data) {
            }
        });

        // When the manager already holds a device it is listed at once from a placeholder
        // ScanResult built with zero values and no scan record, and autoConnect is cleared so
        // scanning cannot connect another brush.
        BluetoothDevice connectedDevice = bleManager.getDevice();
        if (connectedDevice != null) {
            boolean hasEntry;
            autoConnect = false;
            result = new ScanResult(connectedDevice, 0, 0, 0, 0, 0, 0, 0, null, 0);
            ScanEntry entry = deviceAdapter.addScanResult(result, true);
            hasEntry = entry != null;
            readDeviceName(connectedDevice, new StringReadCallback() {
                @Override
                public void onStringRead(String name) {
                    entry.notified = "EW-DT72".equals(name);
                    entry.removed = "EW-DT73".equals(name);
                    entry.paired = true;
                    // The list is redrawn only when the name matched a DT72 or DT73 model, since
                    // other names change nothing shown.
                    if (entry.notified || entry.removed) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                deviceAdapter.refreshItems();
                                deviceAdapter.notifyDataSetInvalidated();
                                deviceAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            });
            // deviceFound tells onStart whether an entry was added for the held device.
            deviceFound = hasEntry;
        }

        // Checks on the timer thread; once the manager is ready and readyToProcess is set it opens
        // BleDeviceSelectActivity3, detaches the listener, finishes and cancels both task and
        // timer so it advances only once.
        connectionTimer = new Timer();
        connectionCheckTask = new TimerTask() {
            @Override
            public void run() {
                if (true == firstRun) {
                    if (bleManager.isReady() && readyToProcess) {
                        Intent intent = new Intent(BleDeviceSelectActivity.this, BleDeviceSelectActivity3.class);
                        startActivity(intent);
                        bleManager.secondListener = null;
                        finish();
                        connectionCheckTask.cancel();
                        connectionTimer.cancel();
                    }
                }
            }
        };
    }

    /**
     * Request 18 leads to scanning and 19 to audio mode; resolvePermissionResult gives 1, 2 or 3,
     * as the case comments describe, and any other request code is ignored.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared so onStart may show an explanation dialog again.
        dialogDone = false;
        int msgPermissionDeny;

        // With both permissions refused for good, only the unavailable message is shown, whatever
        // the request code.
        if (blePermissionRejected && soundPermissionRejected) {
            msgPermissionDeny = R.string.textBlePermissionUnavailable;
            showMessageDialog(getString(msgPermissionDeny));
            return;
        }

        if (requestCode != 18) {
            if (requestCode != 19) {
                return;
            }
            switch (permissionHelper.resolvePermissionResult(permissions, grantResults)) {
                case 1:
                    // Sound permission granted: switch to audio mode
                    soundPermissionRejected = false;
                    // Granted audio switches to audio mode, which also stops the scan and
                    // disconnects.
                    setScanning(false);
                    break;
                case 2:
                    // Permission requested but not yet granted: re-request
                    permissionHelper.requestAudioPermission();
                    // A repeated request is outstanding, so onStart must not open the explanation
                    // dialog.
                    dialogDone = true;
                    break;
                case 3:
                    // Permission permanently denied
                    if (firstRun) {
                        // During first run a permanent audio refusal skips to
                        // LectureVideosActivity and closes this screen instead of showing a
                        // message.
                        Intent intent = new Intent(this, LectureVideosActivity.class);
                        startActivity(intent);
                        bleManager.secondListener = null;
                        finish();
                        return;
                    }
                    soundPermissionRejected = true;
                    msgPermissionDeny = R.string.textSoundPermissionNotShowAgain;
                    showMessageDialog(getString(msgPermissionDeny));
                    break;
            }
        } else {
            switch (permissionHelper.resolvePermissionResult(permissions, grantResults)) {
                case 1:
                    // Permission granted: start BLE scanning
                    blePermissionRejected = false;
                    // Scanning starts only when ensureBleReady finds location services and
                    // Bluetooth usable; otherwise its own dialog or flag takes over.
                    if (ensureBleReady()) {
                        setScanning(true);
                    }
                    break;
                case 2:
                    // Permission denied: show message
                    blePermissionRejected = false;
                    // The OK button of this message requests the location permission again (see
                    // showMessageDialog).
                    msgPermissionDeny = R.string.textBlePermissionDenied;
                    showMessageDialog(getString(msgPermissionDeny));
                    break;
                case 3:
                    // Permission permanently denied
                    blePermissionRejected = true;
                    msgPermissionDeny = R.string.textBlePermissionNotShowAgain;
                    showMessageDialog(getString(msgPermissionDeny));
                    break;
            }
        }
    }

    /**
     * Not connected with the switch on restarts the scan; connected but not yet readyToProcess
     * shows the loading dialog and sends C1 again, plus CD for DT73, so the exchange restarts from
     * its first command.
     */
    @Override
    public final void onResume() {
        super.onResume();
        isResumed = true;
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, "BleDeviceSelectActivity", getClass().getSimpleName());
        connected = this.bleManager.isReady();
        if (!connected && bleSwitch.isChecked()) {
            startScanTimer();
        } else if (connected && !readyToProcess) {
            showLoadingDialog(R.string.labelLoadingDialogMessage);
            connectDefault();
            if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
                connectAlternate();
            }
        }
    }

    /**
     * A new worker thread and handler are made on each start; onDataWritten, connectDefault and
     * connectAlternate post their work to workerHandler.
     */
    @Override
    public final void onStart() {
        super.onStart();
        workerThread = new HandlerThread("onCharacteristicChangedResultThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // statusText and cardLayout are first assigned here, so callbacks that set the status text
        // rely on onStart having run.
        statusText = findViewById(R.id.ble_device_select_text);
        cardLayout = findViewById(R.id.ble_device_select_card);

        // 初回起動判定
        if (firstRun) {
            // 初回起動の場合、
            cardLayout.setVisibility(View.GONE);
            // First run hides the card and shows only readiness text; the switch and its listener
            // are not set up.
            if (!bleManager.isReady()) {
                statusText.setText(R.string.textBleDeviceSelectNotFind);
            } else {
                statusText.setText(R.string.textBleDeviceSelectAfterConnected);
            }
        } else {


            //Switch設定
            bleSwitch.setChecked(ApplicationCustom.prefs.getBoolean("isBleUse", true));
            // The list is made visible only when the manager is ready; the status text follows
            // deviceFound.
            if (bleSwitch.isChecked()) {
                if (true == bleManager.isReady()) {
                    deviceList.setVisibility(View.VISIBLE);
                }
                // 接続済みの場合と、接続が無い場合のステータス表示
                if (!deviceFound) {
                    statusText.setText(R.string.textBleDeviceSelectNotFind);
                } else {
                    statusText.setText(R.string.textBleDeviceSelectAfterConnected);
                }
            } else {
                deviceList.setVisibility(View.INVISIBLE);
                statusText.setText(R.string.textBleDeviceSelectAudioMode);
            }
            //スイッチ変更Listener
            bleSwitch.setOnCheckedChangeListener(new BleUseCheckedChangeListener(this));
        }

        // The selection callback is set before the adapter is attached, so taps always reach
        // BleDeviceSelectCallback.
        deviceAdapter.onSelectListener = new BleDeviceSelectCallback(this);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setSelectionAfterHeaderView();

        //スイッチがONの場合
        if (ApplicationCustom.prefs.getBoolean("isBleUse", true)) {
            // API 29 and above checks fine location, lower levels coarse location. A denial shows
            // the explanation dialog unless a request is already outstanding or the result dialog
            // is up; a granted permission with ensureBleReady failing also returns before
            // scanning.
            if (Build.VERSION.SDK_INT >= 29) {
                if (permissionHelper.isPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (dialogDone) {
                        return;
                    } else if (resultDialog != null && resultDialog.isShowing()) {
                        return;
                    }

                    showCloseDialog(getString(R.string.textBlePermissionDescription), true);
                    return;
                } else if (!this.ensureBleReady()) {
                    return;
                }
            } else {
                if (permissionHelper.isPermissionDenied(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    if (dialogDone) {
                        return;
                    } else if (resultDialog != null && resultDialog.isShowing()) {
                        return;
                    }

                    showCloseDialog(getString(R.string.textBlePermissionDescription), true);
                    return;
                } else if (!this.ensureBleReady()) {
                    return;
                }
            }

            // Only with permission and a ready adapter does the screen enter BLE mode and start
            // the scan.
            this.bleManager.setBleMode(true);
            this.bleManager.secondListener = this.scanner;
            this.startScanTimer();
        } else {
            // スイッチがOFFの場合、BLEモードをOFFにする
            bleManager.setBleMode(false);
            // Audio mode still installs the listener; a missing record-audio permission shows the
            // audio explanation dialog under the same dialogDone and resultDialog checks.
            this.bleManager.secondListener = this.scanner;
            if (permissionHelper.isPermissionDenied(Manifest.permission.RECORD_AUDIO)) {
                if (dialogDone) {
                    return;
                } else if (resultDialog != null && resultDialog.isShowing()) {
                    return;
                }
                showCloseDialog(getString(R.string.textSoundPermissionDescription), false);
            } else {
                bleManager.setBleMode(false);
                bleManager.secondListener = this.scanner;
            }
        }
    }

    /**
     * One-button message dialog kept in resultDialog; what OK does depends on firstRun and on
     * which message is shown, compared by its text.
     */
    public final void showMessageDialog(final String message) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        // ダイアログのレイアウトの設定
        View layout = inflater.inflate(R.layout.alert_dialog_layout, null);
        Button btnPositive = layout.findViewById(R.id.btn_positive);
        Button btnNegative = layout.findViewById(R.id.btn_negative);
        TextView dialogMessage = layout.findViewById(R.id.txt_dialog_message);
        dialogMessage.setText(message);
        dialogMessage.setGravity(Gravity.START);

        btnNegative.setVisibility(View.GONE);

        // 表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Alert Dialog View
        builder.setView(layout);
        builder.setCancelable(false); //ダイアログ外または戻るキー押下
        resultDialog = builder.create();

        btnPositive.setOnClickListener(new View.OnClickListener() {//OK 閉じる処置
            @Override
            public void onClick(View v) {
                Intent intent;

                // First run: after a BLE refusal it returns to MainBleDeviceSelectActivity with
                // next=1, clearing the activities above it; any other message goes to
                // DeviceQuestionActivity.
                if (firstRun) {
                    if (BleDeviceSelectActivity.this.blePermissionRejected) {
                        intent = new Intent(BleDeviceSelectActivity.this, MainBleDeviceSelectActivity.class);
                        intent.putExtra("next", 1);
                        // 新しいアクティビティを生成せず、タスクトップに戻る
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    } else {
                        intent = new Intent(BleDeviceSelectActivity.this, DeviceQuestionActivity.class);
                    }
                    BleDeviceSelectActivity.this.startActivity(intent);
                    BleDeviceSelectActivity.this.bleManager.secondListener = null;
                    BleDeviceSelectActivity.this.resultDialog.dismiss();
                    finish();
                } else {
                    // Later runs map each message: permanent BLE refusal switches to audio, a
                    // plain refusal asks again, permanent audio refusal turns the switch back on,
                    // and unavailable dims the card to 0.3 and disables the switch.
                    if (message.equals(getString(R.string.textBlePermissionNotShowAgain))) {
                        // Offline設定
                        setScanning(false);
                    } else if (message.equals(getString(R.string.textBlePermissionDenied))) {
                        permissionHelper.requestLocationPermissions();
                        dialogDone = true;
                    } else if (message.equals(getString(R.string.textSoundPermissionNotShowAgain))) {
                        bleSwitch.setChecked(true);
                    } else if (message.equals(getString(R.string.textBlePermissionUnavailable))) {
                        cardLayout.setAlpha(0.3f);
                        bleSwitch.setEnabled(false);
                        statusText.setText(R.string.textBlePermissionUnavailable);
                    }
                }
                resultDialog.dismiss();
            }
        });
        // 表示
        resultDialog.show();
    }

    /**
     * Explanation dialog with only a close button; closing asks for location when blePermission is
     * true, otherwise for audio, and sets dialogDone so onStart does not reopen it.
     */
    public final void showCloseDialog(final String message, boolean blePermission) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;
        // ダイアログのレイアウトの設定
        View layout = inflater.inflate(R.layout.alert_dialog_layout, null);
        Button btnPositive = layout.findViewById(R.id.btn_positive);
        Button btnNegative = layout.findViewById(R.id.btn_negative);
        Button btnClose = layout.findViewById(R.id.btn_close);
        TextView dialogMessage = layout.findViewById(R.id.txt_dialog_message);
        dialogMessage.setText(message);
        dialogMessage.setGravity(Gravity.START);

        btnPositive.setVisibility(View.GONE);
        btnNegative.setVisibility(View.GONE);
        btnClose.setVisibility(View.VISIBLE);
        btnClose.setText(R.string.btnClose);
        // 表示
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Alert Dialog View
        builder.setView(layout);
        builder.setCancelable(false); //ダイアログ外または戻るキー押下
        descriptionDialog = builder.create();

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (true == blePermission) {
                    permissionHelper.requestLocationPermissions();
                } else {
                    permissionHelper.requestAudioPermission();
                }
                dialogDone = true;
                descriptionDialog.dismiss();
            }
        });
        // 表示
        descriptionDialog.show();
    }

    /**
     * One shared instance; pendingEntry must be set before it runs, since its UI step reads the
     * entry and its scan result.
     */
    public ConnectWaitTask connectWaitTask = new ConnectWaitTask();

    // 通信モード切替
    public final void setScanning(boolean isConnectTabPressed) {
        // true enters BLE mode, installs the listener and scans; false stops the scan,
        // disconnects, enters audio mode and unmarks every entry. Both reset the card alpha that
        // the unavailable message dims.
        cardLayout.setAlpha(1.00f);
        if (isConnectTabPressed) {
            deviceList.setVisibility(View.VISIBLE);
            bleSwitch.setChecked(true);
            statusText.setText(R.string.textBleDeviceSelectNotFind);
            bleManager.setBleMode(true);
            bleManager.secondListener = scanner;
            startScanTimer();
        } else {
            deviceList.setVisibility(View.INVISIBLE);
            stopScanTimer();
            bleSwitch.setChecked(false);
            statusText.setText(R.string.textBleDeviceSelectAudioMode);
            bleManager.disconnect();
            bleManager.setBleMode(false);
            bleManager.secondListener = this.scanner;
            int size = deviceAdapter.entries.size();
            for (int i = 0; i < size; i++) {
                ((ScanEntry) deviceAdapter.entries.get(i)).connected = false;
            }
        }
    }

    /**
     * Returns true only when the location permission is held and neither check below stops it;
     * each dialog is shown once, guarded by a flag on the application object.
     */
    public final boolean ensureBleReady() {
        if (permissionHelper.isLocationPermissionDenied()) {
            return false;
        }
        // Location services off: shows the location-settings dialog once (loggedInFlag) and
        // returns false; after that this check no longer blocks.
        if (!applicationCustom.loggedInFlag && !isLocationEnabled()) {
            applicationCustom.loggedInFlag = true;
            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
                Button btnPositive = dialogView.findViewById(R.id.btn_positive);
                Button btnNegative = dialogView.findViewById(R.id.btn_negative);
                Button btnClose = dialogView.findViewById(R.id.btn_close);
                TextView tvMessage = dialogView.findViewById(R.id.txt_dialog_message);
                tvMessage.setText(getString(R.string.textLocationSettingDescription));
                tvMessage.setGravity(Gravity.START);
                btnPositive.setVisibility(View.VISIBLE);
                btnNegative.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.GONE);
                btnPositive.setText(R.string.buttonDo);
                btnNegative.setText(R.string.buttonNotDo);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(false);
                descriptionDialog = dialogBuilder.create();
                btnPositive.setOnClickListener(new LocationSettingClickListener(this));
                btnNegative.setOnClickListener(new BleDeviceSelectClickListener(this));
                descriptionDialog.show();
            }
            return false;
        }
        // Bluetooth off or absent: with location also off only lockedFlag is set; otherwise the
        // enable-Bluetooth dialog is shown. Both return false, and once lockedFlag is set the
        // adapter is not checked again, so the method returns true.
        if (!applicationCustom.lockedFlag) {
            BluetoothAdapter adapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
            if (adapter == null || !adapter.isEnabled()) {
                if (!isLocationEnabled()) {
                    applicationCustom.lockedFlag = true;
                    return false;
                }
                applicationCustom.lockedFlag = true;
                final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
                    Button btnPositive = dialogView.findViewById(R.id.btn_positive);
                    Button btnNegative = dialogView.findViewById(R.id.btn_negative);
                    Button btnClose = dialogView.findViewById(R.id.btn_close);
                    TextView tvMessage = dialogView.findViewById(R.id.txt_dialog_message);
                    tvMessage.setText(getString(R.string.textBluetoothSettingDescription));
                    tvMessage.setGravity(Gravity.START);
                    btnPositive.setVisibility(View.VISIBLE);
                    btnNegative.setVisibility(View.VISIBLE);
                    btnClose.setVisibility(View.GONE);
                    btnPositive.setText(R.string.buttonDo);
                    btnNegative.setText(R.string.buttonNotDo);
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                    dialogBuilder.setView(dialogView);
                    dialogBuilder.setCancelable(false);
                    descriptionDialog = dialogBuilder.create();
                    btnPositive.setOnClickListener(new BluetoothEnableClickListener(this));
                    btnNegative.setOnClickListener(new DeviceSelectDialogClickListener(this));
                    descriptionDialog.show();
                }
                return false;
            }
        }
        return true;
    }

    // Helper: find scan entry by BLE device address in the device list
    public final ScanEntry findDeviceByAddress(String address) {
        // Walks devices in order and returns the first entry whose device address matches, or null
        // for no match or an empty list.
        for (ScanEntry entry : (ArrayList<ScanEntry>) devices) {
            if (entry.device.getAddress().equals(address)) {
                return entry;
            }
        }
        return null;
    }

    // Starts the command exchange with the "C1" command on the worker thread
    public final synchronized void connectDefault() {
        // synchronized on the activity, so it and connectAlternate never interleave their resets.
        // A NONE model reports an error but still resets; the session is reset, queued commands
        // cleared and C1 recorded as lastCommand and pending command before waitAndSend on the
        // worker thread. Without workerHandler nothing is sent.
        if (BleManager.connectionState == BleManager.DeviceModel.NONE) {
            onCommunicationError();
        }
        bleManager.resetData();
        SessionController.getInstance(getApplicationContext()).initialize();
        if (workerHandler != null) {
            bleManager.clearCommandQueue();
            cancelled = Boolean.FALSE;
            progressStage = 0;
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastCommand = "C1";
                    bleManager.setPendingCommand("C1");
                    try {
                        waitAndSend("C1");
                    } catch (Exception e) {
                        onCommunicationError();
                    }
                }
            });
        }
    }

    // Starts the command exchange with the "CD" command on the worker thread
    public final synchronized void connectAlternate() {
        // Same sequence as connectDefault with CD; posted after C1 on the same handler, it runs on
        // the worker thread after that C1 task.
        if (BleManager.connectionState == BleManager.DeviceModel.NONE) {
            onCommunicationError();
        }
        bleManager.resetData();
        SessionController.getInstance(getApplicationContext()).initialize();
        if (workerHandler != null) {
            bleManager.clearCommandQueue();
            cancelled = Boolean.FALSE;
            progressStage = 0;
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    lastCommand = "CD";
                    bleManager.setPendingCommand("CD");
                    try {
                        waitAndSend("CD");
                    } catch (Exception e) {
                        onCommunicationError();
                    }
                }
            });
        }
    }

    /**
     * Location counts as on when either the GPS or the network provider is enabled; a missing
     * service counts as off.
     */
    public final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Cancels any earlier timer before starting, so repeated calls from onResume, onStart and
     * visibility changes leave one refresh timer; it first fires at 1000 ms, then every 1000 ms.
     */
    public final void startScanTimer() {
        if (scanTimer != null) scanTimer.cancel();
        scanTimer = null;
        bleManager.startScan();
        scanTimer = new Timer();
        scanTimer.schedule(new ScanRefreshTask(), 1000, 1000);
    }

    /**
     * Cancels the refresh timer and then calls bleManager.refresh; calling it with no timer
     * running is harmless.
     */
    public final void stopScanTimer() {
        if (scanTimer != null) scanTimer.cancel();
        scanTimer = null;
        bleManager.refresh();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 3 returning RESULT_OK switches to BLE scanning; any other result leaves the mode
        // as it is.
        if (requestCode == 3 && resultCode == Activity.RESULT_OK) {
            setScanning(true);
        }
    }


    //------------------------------------------------------------------------------
    @Override
    public final void onDestroy() {
        // The connection timer is cancelled whether or not its task was ever scheduled; cancelling
        // an unscheduled Timer or TimerTask does not throw.
        super.onDestroy();
        dismissLoadingDialog();
        connectionCheckTask.cancel();
        connectionTimer.cancel();
        connectionTimer = null;
        connectionCheckTask = null;
        // Clears the listener only when it is still ours, so one installed by a following screen
        // stays.
        if (bleManager != null && bleManager.secondListener == scanner) bleManager.secondListener = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        isResumed = false;
        // The scan refresh must stop before the list is hidden, since each refresh tick shows the
        // list again.
        stopScanTimer();
        deviceList.setVisibility(View.INVISIBLE);
        if (mainHandler != null) {
            mainHandler.removeCallbacks(null);
            mainHandler = null;
        }
        // Closes a location or Bluetooth dialog left over from ensureBleReady when the screen
        // pauses.
        if (descriptionDialog != null && descriptionDialog.isShowing()) {
            descriptionDialog.dismiss();
        }
    }

    /**
     * The list is shown again on restart only while the manager reports a ready connection.
     */
    @Override
    public final void onRestart() {
        super.onRestart();
        if (!bleManager.isReady()) {
            deviceList.setVisibility(View.INVISIBLE);
        } else {
            deviceList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Becoming visible restarts the scan when the switch is on and no induction was requested;
     * becoming hidden empties the list and reruns onScanStopped, so the status text is recomputed
     * for the empty list.
     */
    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            if (bleSwitch.isChecked() && !((ApplicationCustom) getApplication()).inductionRequested) {
                stopScanTimer();
                startScanTimer();
            }
        } else {
            deviceAdapter.entries.clear();
            deviceAdapter.clear();
            scanner.onScanStopped();
        }
    }

    /**
     * Dismisses loading, closes held resources and clears the in-progress flag, then posts
     * ClearScanStateTask with no device.
     */
    @Override
    public final void onStop() {
        super.onStop();
        dismissLoadingDialog();
        releaseConnectionResources();
        connectionInProgress = false;
        runOnUiThread(new ClearScanStateTask(this, null));
    }

    // A failed exchange ends the connection attempt and tells the user no brush answered.
    public final void onCommunicationError() {
        // The flag is cleared at once on the calling thread; only the dialog work is posted to the
        // UI thread.
        connectionInProgress = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingDialog();
                showMessageDialog(getString(R.string.textBleDeviceSelectNotFind));
            }
        });
    }

    // Stops the scan timer and closes the connection this screen holds while it is not visible;
    // the connection check runs on until onDestroy cancels it.
    public final void releaseConnectionResources() {
        stopScanTimer();
        if (activeConnection != null) {
            activeConnection.close();
            activeConnection = null;
        }
    }

    /**
     * True while a connect started by this screen is pending or a GATT handle is held.
     */
    public static boolean isConnectionActive(BleDeviceSelectActivity activity) {
        return activity.connectionInProgress || activity.activeConnection != null;
    }

    /**
     * Clears the in-progress flag at once and posts ClearScanStateTask; the device is null from
     * onConnected, ConnectTimeoutTask and a failed disconnect, and the dropped device from
     * onDisconnected.
     */
    public static void updateDeviceView(BleDeviceSelectActivity activity, BluetoothDevice device) {
        activity.connectionInProgress = false;
        activity.runOnUiThread(new ClearScanStateTask(activity, device));
    }

    // === Inner Classes
    public final class ScanRefreshTask extends TimerTask {
        /**
         * Runs on the Timer thread and posts each refresh to the UI thread; every tick makes the
         * list visible again, so code that hides the list stops this timer first, as
         * setScanning(false) and onPause do.
         */
        @Override
        public void run() {
            if (deviceAdapter != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deviceList.setVisibility(View.VISIBLE);
                        deviceAdapter.refreshItems();
                        deviceAdapter.notifyDataSetInvalidated();
                        deviceAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    /**
     * When run, only ends the in-progress state through updateDeviceView; it does not disconnect.
     */
    public final class ConnectTimeoutTask extends TimerTask {

        @Override
        public void run() {
            updateDeviceView(BleDeviceSelectActivity.this, null);
        }
    }

    /**
     * Switches the connection to pendingEntry: a ready link is disconnected and polled every 20 ms
     * up to 50 times, about 1000 ms; if it never drops, the attempt ends through updateDeviceView.
     */
    public final class ConnectWaitTask implements Runnable {
        public ScanEntry pendingEntry = null;

        @Override
        public void run() {
            try {
                if (true == bleManager.isReady()) {
                    bleManager.disconnect();
                    int pollIndex = 0;
                    // pollIndex reaches 50 only when every poll still saw the link ready; a break
                    // leaves it below 50, for example 3 when the third poll finds it dropped.
                    while (pollIndex < 50) {
                        Thread.sleep(20);
                        if (bleManager.isReady()) {
                            pollIndex++;
                        } else {
                            break;
                        }
                    }
                    // 切断できなかった場合
                    if (50 == pollIndex) {
                        updateDeviceView(BleDeviceSelectActivity.this, null);
                        return;
                    }
                }
                // ステート更新後、再接続させる
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stores the address and sets the model with the same flag mapping as
                        // onConnected: removed gives DT73, notified DT72 and neither DT51.
                        BleDeviceSelectActivity activity = ConnectWaitTask.this.outerActivity();
                        ScanEntry entry = pendingEntry;
                        ScanResult scanResult = entry.scanResult;

                        UUID serviceUuid = DEVICE_INFO_SERVICE_UUID;
                        ApplicationCustom.prefs.edit().putString("MAC Address", scanResult.getDevice().getAddress()).apply();
                        ScanEntry matchedEntry = activity.findDeviceByAddress(scanResult.getDevice().getAddress());
                        if (matchedEntry != null) {
                            BleManager.setConnectedModel(matchedEntry.removed
                                    ? BleManager.DeviceModel.DT73
                                    : matchedEntry.notified
                                        ? BleManager.DeviceModel.DT72
                                        : BleManager.DeviceModel.DT51);
                        } else {
                            scanResult.getDevice().getAddress();
                        }

                        // 未接続の場合は接続
                        if (!activity.bleManager.isReady()) {
                            scanResult.getDevice();
                            activity.connectionInProgress = true;
                            readyToProcess = false;
                            activity.runOnUiThread(new StartScanTimerRunnable(activity));
                            activity.bleManager.connect(scanResult.getDevice());
                        }
                    }
                });
            } catch (Exception ex) {
                // Any exception, including an interrupt during the 20 ms sleeps, ends the attempt
                // by clearing the in-progress flag.
                connectionInProgress = false;
                ex.getLocalizedMessage();
            }
        }

        /**
         * Gives the nested UI Runnable a name for the enclosing activity.
         */
        final BleDeviceSelectActivity outerActivity() {
            return BleDeviceSelectActivity.this;
        }
    }
}
