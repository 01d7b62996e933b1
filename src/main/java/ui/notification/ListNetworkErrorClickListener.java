/*
 * No-op click listener for the product-list network-unavailable message dialog.
 */
package ui.notification;

import android.view.View;

/** 一覧取得ネットワークエラー時のリスナー */
public final class ListNetworkErrorClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {}
}
