/*
 * Runnable that starts a BLE session and then the measure timer, unless the manager's connection
 * exists and is still connecting.
 */
package app.listeners;

import app.ble.BleManager;
import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainActivityRefreshTask implements Runnable {
    public final MainActivity activity;

    public MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A missing connection counts as not connecting, so a session is started in that case too.
        boolean current; BleManager manager = this.activity.bleManager; ble.BleManager connection = manager.connection; if (connection == null) { current = true; } else { current = !connection.connecting; }

        if (current) {
            manager.startSession();
            MainActivity.startMeasureTimer(this.activity);
        }
    }
}
