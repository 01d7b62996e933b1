/*
 * Starts mode CD on the main screen. It records CD as the current command, sends it through the
 * BLE manager, then calls startMode; if that throws, the mode is reset and an error dialog is
 * shown.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainModeCDRunnable implements Runnable {
    public final MainActivity activity;

    public MainModeCDRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.currentCommand = "CD";
        mainActivity.bleManager.sendKey("CD");
        try {
            this.activity.startMode("CD");
        } catch (Exception e) {
            this.activity.resetMode();
            this.activity.showBleErrorDialog();
        }
    }
}
