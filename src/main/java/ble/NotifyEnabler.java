/*
 * Waits 500 ms, enables notifications on the owner, clears connecting, then starts a
 * SemaphoreReleaser thread that frees operationLock 300 ms later. On any exception it clears
 * connecting, keeps the interrupt flag and releases the lock at once.
 */
package ble;

public final class NotifyEnabler implements Runnable {

	public final BleManager owner;

	public NotifyEnabler(BleManager object) {
		this.owner = object;
	}

	@Override
	public final void run() {

		try {
			Thread.sleep(500);
			this.owner.enableNotifications();
			this.owner.connecting = false;
			Thread notifyCompleted = new Thread(new SemaphoreReleaser(this.owner));
			notifyCompleted.start();
		} catch (Exception e) {
			this.owner.connecting = false;
			if (e instanceof InterruptedException) {
				Thread.currentThread().interrupt();
			}
			this.owner.operationLock.release();
			e.printStackTrace();
		}
	}
}
