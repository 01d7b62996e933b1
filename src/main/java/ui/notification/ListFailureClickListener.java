/*
 * Click listener that does nothing; BrushListLoadCallback passes it on API failure.
 */
package ui.notification;

import android.view.View;

/** 一覧取得失敗時のリスナー */
public final class ListFailureClickListener implements View.OnClickListener {
    @Override public void onClick(View v) {}
}
