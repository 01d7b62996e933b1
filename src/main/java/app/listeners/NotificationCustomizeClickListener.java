/*
 * One listener class serves two buttons, chosen by mode: 0 finishes the screen, and any other
 * value makes transmissionButton clickable again and cancels waitingDialog.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;

/**
 * {@code NotificationCustomizeActivity} のクリックリスナー。modeで処理を振り分ける。
 * mode=0: 画面を終了する / それ以外: 「次へ」ボタンを押下可能に戻し、待機ダイアログを閉じる。
 */
public final class NotificationCustomizeClickListener implements View.OnClickListener {

    public final int mode;
    public final NotificationCustomizeActivity activity;

    public NotificationCustomizeClickListener(NotificationCustomizeActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                activity.finish();
                break;
            default:
                activity.transmissionButton.setClickable(true);
                Dialog dialog = activity.waitingDialog;
                // A null waitingDialog is skipped; cancel() also runs any cancel listener the
                // dialog has before it is dismissed.
                if (dialog != null) {
                    dialog.cancel();
                }
                break;
        }
    }
}
