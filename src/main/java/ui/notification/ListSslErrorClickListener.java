/*
 * No-op click listener for the product-list SSL handshake error dialog.
 */
package ui.notification;

import android.view.View;

/** 一覧取得 SSL エラー時のリスナー */
public final class ListSslErrorClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {}
}
