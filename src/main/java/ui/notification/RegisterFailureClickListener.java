/*
 * No-op click listener that BrushRegisterCallback passes to its API failure alert.
 */
package ui.notification;

import android.view.View;

/** ブラシ登録失敗時のリスナー */
public final class RegisterFailureClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {}
}
