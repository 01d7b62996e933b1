package jp.zennolor.teeth.doltz.activity;

import java.util.Timer;

public final class StartScanTimerRunnable implements Runnable {

    public final BleDeviceSelectActivity activity;

    public StartScanTimerRunnable(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        //レトライタイマーセット
        if (activity.retryTimer != null) activity.retryTimer.cancel();
        activity.retryTimer = new Timer();
        // Each run assigns a new Timer and runs ConnectTimeoutTask once after 3000 ms.
        activity.retryTimer.schedule(activity.new ConnectTimeoutTask(), 3000L);
    }
}
