/*
 * Scan callback created anew by each startScan. It forwards each single result that carries a
 * device to the owner's listener, read at call time, so a listener cleared by release stops
 * delivery. Batch results and scan failures only reach the base class.
 */
package ble;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.ble.ForwardingListener;

import java.util.List;

public final class ScanResultCallback extends ScanCallback {

	public final BleManager owner;

	public ScanResultCallback(BleManager object) {
		super();
		this.owner = object;
	}

	@Override
	public final void onScanResult(int callbackType, ScanResult scanResult) {

		super.onScanResult(callbackType, scanResult);

		if (null == scanResult || null == scanResult.getDevice()) {
			return;
		}

		ForwardingListener listener = this.owner.listener;
		if (null == listener) {
			return;
		}

		listener.onScanResult(scanResult);
	}

	@Override
	public final void onBatchScanResults(List<ScanResult> results) {

		super.onBatchScanResults(results);

		results.toString();
	}

	@Override
	public final void onScanFailed(int errorCode) {

		super.onScanFailed(errorCode);
	}
}
