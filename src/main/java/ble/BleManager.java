/*
 * Keeps one Bluetooth LE link to devices advertising a fixed service. startScan filters on that
 * service, and a single-thread scheduler restarts the scan every 10 seconds. On connection,
 * GattCallback runs service discovery, enableNotifications writes the notification descriptor, and
 * onDescriptorWrite reports onConnected. The flags servicesReady, busy and notifyEnabled are
 * shared between callback threads and callers, and isLinked reads them. Notifications and write
 * confirmations both reach the ForwardingListener through onDataWritten, keyed by pendingData. On
 * API 31 and up, most methods that call the Bluetooth stack first check BLUETOOTH_CONNECT and
 * return early, or return false, without it.
 */
package ble;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.ParcelUuid;

import androidx.core.app.ActivityCompat;

import app.ble.ForwardingListener;
import notify.settings.SequenceCounter;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public final class BleManager {

	public Context context = null;
	/**
	 * startScan does nothing while this is false.
	 */
	public boolean enabled = false;
	public ForwardingListener listener = null;
	public String deviceAddress = null;
	public SequenceCounter helper = null;
	/**
	 * Cleared on disconnect, after a successful disableNotifications and by NotifyEnabler.
	 */
	public boolean connecting = false;
	public BluetoothAdapter bluetoothAdapter = null;
	public BluetoothLeScanner bluetoothLeScanner = null;
	public ScanResultCallback scanCallback = null;
	public ScanSettings scanSettings = null;
	@SuppressLint("StaticFieldLeak")
	public static BleManager instance;
	/**
	 * startScan appends the service filter on each call and passes the whole list to the scanner.
	 */
	public ArrayList scanFilters = new ArrayList<ScanFilter>();
	public BluetoothGatt gatt = null;
	public BluetoothDevice device = null;
	public BluetoothGattCharacteristic characteristic = null;
	/**
	 * True from STATE_CONNECTED until STATE_DISCONNECTED, so it is already true before discovery
	 * ends; enableNotifications and disableNotifications return false while it is false.
	 */
	public boolean servicesReady = false;
	public boolean scanning = false;
	public RecordSet state = null;
	/**
	 * Set true when the link comes up and by enableNotifications, and cleared by onDescriptorWrite,
	 * whatever that write's status.
	 */
	public Boolean busy = false;
	/**
	 * One-shot marker set when discovery succeeds. The next successful descriptor write consumes
	 * it and reports onConnected, so later descriptor writes, such as the one from
	 * disableNotifications, report nothing.
	 */
	public Boolean notifyEnabled = false;
	public boolean autoReconnect = true;
	public Scheduler scheduler = new Scheduler();
	/**
	 * startScan uses low-latency mode while scanAttempts <= fastScanLimit and balanced mode after
	 * that. With the limit of 5, starts one to six are low latency and the seventh is balanced.
	 */
	public int scanAttempts = 0;
	public int fastScanLimit = 5;
	private static final UUID SERVICE_UUID =
			UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9");

	/**
	 * The RecordSet is only created when the device has an adapter; otherwise state stays null and
	 * startScan returns at once.
	 */
	public BleManager(Context context) {
		this.context = context;

		BluetoothManager blManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		this.bluetoothAdapter = blManager.getAdapter();
		if (null != this.bluetoothAdapter) {
			this.state = new RecordSet();
		}

		this.helper = SequenceCounter.getInstance();
	}

	/**
	 * Stops the scan first, then the scheduler so a pending 10 s restart cannot start a new scan,
	 * then disconnects. Context is cleared last because stopScan and disconnect use it for the
	 * permission check. Since listener is cleared here, the later STATE_DISCONNECTED still closes
	 * the client but reaches no listener.
	 */
	public final void release() {
		this.stopScan();

		Scheduler scheduler = this.scheduler;
		ExecutorService executor = scheduler.executor;
		if (null != executor) {
			try {
				executor.shutdownNow();
			} catch (Exception ignored) {
			}
		}
		// Set to null so the next startScan builds a fresh executor.
		scheduler.executor = null;

		this.disconnect();

		if (null != this.state) {
			this.state = null;
		}

		this.listener = null;
		this.context = null;
		instance = null;
	}

	/**
	 * Bytes of the last writeValue call, set before the write is issued and reported with each
	 * successful onCharacteristicWrite.
	 */
	public byte[] pendingWrite = null;

	/**
	 * Key of the last command sent (e.g. "C1", "01", "00"); replies are reported under it.
	 */
	public String pendingData = null;

	/**
	 * Set once the "84 42 01" session start was written; notifications are only requested after it.
	 */
	public boolean sessionStarted = false;

	/**
	 * True once notifications were requested and the descriptor write has come back.
	 */
	public final boolean isLinked() {
		return this.servicesReady && !this.busy;
	}

	public GattCallback gattCallback = new GattCallback();

	public class GattCallback extends BluetoothGattCallback {

		public RecordSet recordSet = new RecordSet();

		@Override
		public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

			super.onConnectionStateChange(gatt, status, newState);

			// Without BLUETOOTH_CONNECT on API 31 and up the event is ignored, so no flag, field
			// or listener below changes.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (null != context && PackageManager.PERMISSION_GRANTED != (
						ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT)
				)) {
					return;
				}
			}

			if (BluetoothProfile.STATE_CONNECTED == newState) {
				gatt.toString();
				// busy is raised together with servicesReady so isLinked stays false until
				// discovery and the descriptor write complete. gatt is stored here because
				// writeValue and the notification methods use this field.
				servicesReady = true;
				busy = true;
				BleManager.this.gatt = gatt;
				gatt.discoverServices();
			} else if (BluetoothProfile.STATE_DISCONNECTED == newState) {
				gatt.toString();
				servicesReady = false;
				connecting = false;
				// Closing releases the client, and clearing the field makes writeValue and
				// writeDescriptor return false until the next connection. The listener gets the
				// device before the device field is cleared.
				gatt.close();
				if (null != BleManager.this.gatt) {
					BleManager.this.gatt = null;
				}

				if (null != listener) {
					listener.onDisconnected(device);
				}

				device = null;
			}
		}

		@Override
		public final void onServicesDiscovered(BluetoothGatt gatt, int status) {

			super.onServicesDiscovered(gatt, status);

			// On failed discovery, notifyEnabled stays false and busy stays true, so isLinked
			// remains false and onConnected never fires for this link.
			if (BluetoothGatt.GATT_SUCCESS != status) {
				return;
			}

			for (BluetoothGattService service : gatt.getServices()) {
				if (null != service && null != service.getUuid()) {
					service.getUuid();
				}
			}

			// Set before the descriptor write is issued so that onDescriptorWrite, which may run
			// on another thread, finds it set.
			notifyEnabled = true;
			// Runs on the callback thread and may block it for up to 1 s while retrying the
			// descriptor write.
			enableNotifications();
		}

		@Override
		public final void onCharacteristicRead(
				BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic,
				int status
		) {

			if (BluetoothGatt.GATT_SUCCESS == status) {
			}
		}

		@Override
		public final void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

			super.onCharacteristicWrite(gatt, characteristic, status);

			// Only successful writes are reported, under the pendingData key with the bytes last
			// passed to writeValue.
			if (BluetoothGatt.GATT_SUCCESS == status) {
				if (null != BleManager.this.listener) {
					BleManager.this.listener.onDataWritten(BleManager.this.pendingData, BleManager.this.pendingWrite);
				}
			}
		}

		@Override
		public final void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

			super.onCharacteristicChanged(gatt, characteristic);

			// Command and status come from hexAt at indexes 3 and 4 of the notified value. A frame
			// with command "84" and status "01" is dropped, "84" with "00" passes, and any other
			// command passes whatever its status. Notified frames go to the same onDataWritten
			// callback as write confirmations.
			String status = BleCommandParser.hexAt(4, characteristic.getValue());
			String command = BleCommandParser.hexAt(3, characteristic.getValue());

			// Drop "84" frames unless their status byte is "00"
			if (true == "84".equals(command) && true != "00".equals(status)) {
				return;
			}

			ForwardingListener listener = BleManager.this.listener;
			if (null != listener) {
				listener.onDataWritten(BleManager.this.pendingData, characteristic.getValue());
			}
		}

		@Override
		public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {

			super.onDescriptorWrite(gatt, descriptor, status);

			busy = false;
			if (BluetoothGatt.GATT_SUCCESS == status) {
				if (null != listener) {
					// Fires only for the first successful descriptor write after a successful
					// discovery.
					if (true == notifyEnabled) {
						notifyEnabled = false;
						listener.onConnected(device);
					}
				}
			}
		}
	}

	// Marker handed to the scan timeout; gives access to this manager
	public final class ScanTimeout implements Scheduler.Timeout {

		/**
		 * TimeoutRunnable casts its Timeout back to this class and calls this method to reach the
		 * manager it must restart.
		 */
		BleManager getOwner() {
			return BleManager.this;
		}
	}

	/**
	 * Returns without scanning while disabled, while already scanning, without an adapter or
	 * scanner, or without the connect permission on API 31 and up. scanning is set only once every
	 * check passes, so a refused call can simply be retried.
	 */
	public final synchronized void startScan() {

		if (!this.enabled) {
			return;
		}

		if (true == this.scanning) {
			return;
		}

		if (null == this.bluetoothAdapter) {
			return;
		}

		ScanFilter scanFilter = new ScanFilter.Builder()
				.setServiceUuid(ParcelUuid.fromString(SERVICE_UUID.toString()))
				.build();

		this.scanFilters.add(scanFilter);

		this.scanSettings = this.scanAttempts <= this.fastScanLimit
				? new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
				: new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_BALANCED).build();

		// Counted before the scanner and permission checks, so refused attempts also move toward
		// balanced mode.
		this.scanAttempts += 1;

		// A new callback is made for each start, and stopScan stops the scan by this same object.
		this.scanCallback = new ScanResultCallback(this);

		// Returns null while Bluetooth is off, and the scan is then left not running.
		this.bluetoothLeScanner = this.bluetoothAdapter.getBluetoothLeScanner();
		if (null == this.bluetoothLeScanner) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (PackageManager.PERMISSION_GRANTED != (
					ActivityCompat.checkSelfPermission(
							this.context,
							Manifest.permission.BLUETOOTH_CONNECT
					)
			)) {
				return;
			}
		}

		this.scanning = true;

		this.bluetoothLeScanner.startScan(this.scanFilters, this.scanSettings, this.scanCallback);

		// Restart the scan after 10 seconds while it is still running
		Scheduler scheduler = this.scheduler;
		Scheduler.Timeout timeout = new ScanTimeout();
		ExecutorService executor = scheduler.executor;
		if (null != executor) {
			try {
				executor.shutdownNow();
			} catch (Exception ignored) {
			}
		}
		scheduler.executor = null;

		scheduler.executor = Executors.newScheduledThreadPool(1);
		scheduler.executor.schedule(new TimeoutRunnable(timeout), 10 * 1000, TimeUnit.MILLISECONDS);
	}

	/**
	 * Returns with scanning still true if the permission is missing. An IllegalStateException from
	 * the scanner, which Android throws when the adapter is off, is swallowed and the fields are
	 * still reset.
	 */
	public final synchronized void stopScan() {

		if (false == this.scanning) {
			return;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (PackageManager.PERMISSION_GRANTED != (
					ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
			)) {
				return;
			}
		}

		if (null != this.bluetoothLeScanner) {
			try {
				this.bluetoothLeScanner.stopScan(this.scanCallback);
			} catch (IllegalStateException e) {
				e.toString();
			}
		}

		this.scanning = false;
		this.scanCallback = null;
		this.bluetoothLeScanner = null;
	}

	/**
	 * Turns notifications off locally, then retries the descriptor write up to 20 times, 50 ms
	 * apart. A missing gatt, service or characteristic throws inside the try and yields false.
	 * Success also clears connecting.
	 */
	public final boolean disableNotifications() {

		if (!this.servicesReady) {
			return false;
		}

		boolean result = false;
		int attempts = 0;

		try {

			UUID serviceUUID = UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9");
			BluetoothGattService service = this.gatt.getService(serviceUUID);

			BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.CHARACTERISTIC);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);

			byte[] value = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (PackageManager.PERMISSION_GRANTED != (
						ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
				)) {
					return false;
				}
			}

			this.gatt.setCharacteristicNotification(characteristic, false);

			// Every failed write sleeps 50 ms, so 20 failures block the caller about 1 s before
			// returning false.
			while (20 > attempts) {

				result = this.writeDescriptor(descriptor, value);

				if (true == result) {
					this.connecting = false;
					break;
				}

				try {
					Thread.sleep(50);
				} catch (Exception e) {
				}
				attempts += 1;
			}
		} catch (Exception e) {
			e.toString();
		}

		return result;
	}

	/**
	 * Raises busy first, so isLinked is false until onDescriptorWrite clears it; if the write is
	 * never issued, busy stays true. Called from onServicesDiscovered and NotifyEnabler.
	 */
	public final boolean enableNotifications() {

		if (!this.servicesReady) {
			return false;
		}

		this.busy = true;

		boolean result = false;

		try {
			UUID serviceUUID = UUID.fromString("12B511F9-ED67-4276-8E6D-7072EB0EDFA9");

			BluetoothGattService service = this.gatt.getService(serviceUUID);
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(GattUuids.CHARACTERISTIC);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);

			byte[] value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				if (PackageManager.PERMISSION_GRANTED != (
						ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
				)) {
					return false;
				}
			}

			this.gatt.setCharacteristicNotification(characteristic, true);

			int attempts = 0;

			while (20 > attempts) {
				result = this.writeDescriptor(descriptor, value);

				if (true == result) {
					break;
				}

				try {
					Thread.sleep(50);
				} catch (Exception ignored) {
				}
				attempts += 1;
			}

		} catch (Exception e) {
			e.toString();
		}

		return result;
	}

	/**
	 * Only asks the stack to drop the link. The client is closed and gatt is cleared when
	 * STATE_DISCONNECTED reaches the callback.
	 */
	public final void disconnect() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (PackageManager.PERMISSION_GRANTED != (
					ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
			)) {
				return;
			}
		}

		if (null != this.gatt) {
			this.gatt.disconnect();
		}
	}

	/**
	 * Has one permit; NotifyEnabler and SemaphoreReleaser release it.
	 */
	public Semaphore operationLock = new Semaphore(1);

	/**
	 * Returns false while gatt or characteristic is null. On API 33 and up it uses the
	 * write-without-response type and compares the returned status code to SUCCESS; older releases
	 * use the characteristic's own write type.
	 */
	public final boolean writeValue(byte[] value) {

		if (null == this.gatt || null == this.characteristic) {
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (PackageManager.PERMISSION_GRANTED != (
					ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
			)) {
				return false;
			}
		}

		this.pendingWrite = value;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return BluetoothStatusCodes.SUCCESS ==
					this.gatt.writeCharacteristic(this.characteristic, value, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		} else {
			//noinspection deprecation
			this.characteristic.setValue(value);
			//noinspection deprecation
			return this.gatt.writeCharacteristic(this.characteristic);
		}
	}

	/**
	 * Same version split as writeValue: on API 33 and up a status code is compared to SUCCESS, and
	 * before that the boolean of the deprecated call is returned.
	 */
	public final boolean writeDescriptor(BluetoothGattDescriptor descriptor, byte[] value) {

		if (null == this.gatt) {
			return false;
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (PackageManager.PERMISSION_GRANTED != (
					ActivityCompat.checkSelfPermission(this.context, Manifest.permission.BLUETOOTH_CONNECT)
			)) {
				return false;
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return BluetoothStatusCodes.SUCCESS == this.gatt.writeDescriptor(descriptor, value);
		} else {
			//noinspection deprecation
			descriptor.setValue(value);
			//noinspection deprecation
			return this.gatt.writeDescriptor(descriptor);
		}
	}

	/**
	 * Holds the single-thread executor that runs the scan restart; Timeout is a marker type that
	 * ScanTimeout implements.
	 */
	public static final class Scheduler {

		public ScheduledExecutorService executor;

		public interface Timeout {
		}
	}
}
