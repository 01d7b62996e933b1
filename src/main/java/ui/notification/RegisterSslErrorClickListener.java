/*
 * No-op click listener for the brush registration SSL handshake error alert.
 */
package ui.notification;

import android.view.View;

/** ブラシ登録 SSL エラー時のリスナー */
public final class RegisterSslErrorClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {}
}
