/*
 * Shows a points-earned dialog in the fragment's alertDialog slot and sends the fragment back when
 * that dialog closes. The dialog is built from the cached current and exchange points plus
 * awardPoint. BrushRegisterCallback posts this task through runOnUiThread, so it runs on the UI
 * thread.
 */
package ui.notification;

import android.content.DialogInterface;

import app.input.DialogFactory;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

/** ポイント付与ダイアログを表示する UI タスク */
public final class AwardPointDialogTask implements Runnable {
    public final JalviVoFragment fragment;
    public final int awardPoint;

    public AwardPointDialogTask(JalviVoFragment fragment, int awardPoint) {
        this.fragment = fragment;
        this.awardPoint = awardPoint;
    }

    @Override public void run() {
        // The fragment holds one dialog in alertDialog, so a showing one is dismissed and dropped
        // before the new dialog takes its place.
        if (fragment.alertDialog != null && fragment.alertDialog.isShowing()) {
            fragment.alertDialog.dismiss();
            fragment.alertDialog = null;
        }
        fragment.alertDialog = DialogFactory.createPointGetDialog(
                fragment.getActivity(),
                WebApiManager.INSTANCE.getCacheData().getPoint(),
                awardPoint,
                WebApiManager.INSTANCE.getCacheData().getExchangePoint());
        fragment.alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                fragment.goBack();
            }
        });
        fragment.alertDialog.show();
    }
}
