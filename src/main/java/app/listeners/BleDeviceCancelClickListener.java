/*
 * Handles the cancel tap on the device selection screen: while a connection is active the tap does
 * nothing; otherwise it clears the BLE manager's secondListener and then finishes the activity.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BleDeviceSelectActivity;

/**
 * センサータイプ選択画面のcancelボタンのクリックリスナー。
 * 接続処理中は何もせず、それ以外はコールバックを外して画面を終了する。
 */
public final class BleDeviceCancelClickListener implements View.OnClickListener {

    public final BleDeviceSelectActivity activity;

    public BleDeviceCancelClickListener(BleDeviceSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (BleDeviceSelectActivity.isConnectionActive(activity)) {
            return;
        }
        activity.bleManager.secondListener = null;
        activity.finish();
    }
}
