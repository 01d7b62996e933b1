package app.listeners;

import android.content.DialogInterface;
import android.view.KeyEvent;

/*
 ダイアログのバックキーのリスナー（ダイアログを閉じない）
*/
public final class BackKeyListener implements DialogInterface.OnKeyListener {
    public BackKeyListener() {
    }

    /**
     * リスナーのメイン処理
     * MEMO:戻るキーが押下された際にtrueを返す事でダイアログを閉じない処理
     *
     * @param dialog ダイアログ
     * @param keyCode キーコード
     * @param event キーイベント
     * @return 戻るキーが押下された場合にtrue
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
       // true consumes both the down and the up event of Back. All other keys pass through to the
       // dialog.
       return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
