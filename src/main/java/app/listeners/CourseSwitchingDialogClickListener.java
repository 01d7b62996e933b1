/*
 * Button listener for the course switch confirm dialog: it makes the next button clickable again,
 * dismisses the dialog only if it exists and is showing, and, when a BLE connection exists, sets
 * isBleIdResponsed before sending key "01".
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseSwitchingActivity;

/**
 * コース切替確認ダイアログのボタンリスナー。ダイアログを閉じ、接続中であれば
 * 書込み応答待ちフラグを立ててコマンド "01" を送信する。
 */
public final class CourseSwitchingDialogClickListener implements View.OnClickListener {

    public final CourseSwitchingActivity activity;

    public CourseSwitchingDialogClickListener(CourseSwitchingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.nextButton.setClickable(true);
        Dialog dialog = activity.confirmDialog;
        if (dialog != null && dialog.isShowing()) {
            activity.confirmDialog.dismiss();
        }
        // Without a connection, nothing is sent and isBleIdResponsed is left unchanged.
        if (activity.bleController.connection != null) {
            activity.isBleIdResponsed = true;
            activity.bleController.sendKey("01");
        }
    }
}
