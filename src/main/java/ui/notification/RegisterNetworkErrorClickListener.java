/*
 * No-op click listener for the brush registration network-unavailable alert.
 */
package ui.notification;

import android.view.View;

/** ブラシ登録ネットワークエラー時のリスナー */
public final class RegisterNetworkErrorClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {}
}
