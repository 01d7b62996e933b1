/*
 * Runs on the scan scheduler 10 s after startScan. Holding the manager's monitor, it restarts a
 * running scan, which schedules the next timeout; otherwise it shuts the executor down.
 */
package ble;

import java.util.concurrent.ExecutorService;

public final class TimeoutRunnable implements Runnable {

	public final BleManager.Scheduler.Timeout timeout;

	public TimeoutRunnable(BleManager.Scheduler.Timeout r) {
		this.timeout = r;
	}

	@Override
	public final void run() {

		// The Timeout must be a BleManager.ScanTimeout, or this cast throws ClassCastException.
		BleManager object = ((BleManager.ScanTimeout) this.timeout).getOwner();

		synchronized (object) {
			if (object.scanning) {
				object.stopScan();
				object.startScan();
				return;
			}

			BleManager.Scheduler scheduler = object.scheduler;
			ExecutorService executor = scheduler.executor;
			if (null != executor) {
				try {
					executor.shutdownNow();
				} catch (Exception e) {
				}
			}
			scheduler.executor = null;
		}
	}
}
