/*
 * Releases the owner's operationLock after a 300 ms pause; the finally block releases it even if
 * the sleep is interrupted.
 */
package ble;

public final class SemaphoreReleaser implements Runnable {

	public final BleManager owner;

	public SemaphoreReleaser(BleManager object) {
		this.owner = object;
	}

	@Override
	public final void run() {

		try {
			Thread.sleep(300);
		} catch (InterruptedException ignored) {
		} finally {
			this.owner.operationLock.release();
		}
	}

}
