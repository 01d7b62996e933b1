/*
 * Starts mode C1 on the main screen. It records C1 as the current command, sends it through the
 * BLE manager, then calls startMode; if that throws, the mode is reset and an error dialog is
 * shown.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainModeC1Runnable implements Runnable {
    public final MainActivity activity;

    public MainModeC1Runnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.currentCommand = "C1";
        mainActivity.bleManager.sendKey("C1");
        try {
            mainActivity.startMode("C1");
        } catch (Exception e) {
            this.activity.resetMode();
            this.activity.showBleErrorDialog();
        }
    }
}
