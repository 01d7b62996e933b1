/*
 * Click handler that dismisses a MainActivity alert dialog and, when its dialogType is 4, stores
 * isOldBrushDialogDisp as false in the given preferences.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.SharedPreferences;
import android.view.View;

import util.PreferenceUtils;

public final class MainActivityDismissDialogListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final int dialogType;
    public final SharedPreferences preferences;

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // 旧歯ブラシ選択
        if (dialogType == 4) {
            // Only type 4 persists anything; every other type just closes the dialog.
            PreferenceUtils.putBoolean(this.preferences, "isOldBrushDialogDisp", false);
        }
    }

    public MainActivityDismissDialogListener(androidx.appcompat.app.AlertDialog dialog, int i, SharedPreferences preferences) {
        this.dialog = dialog;
        dialogType = i;
        this.preferences = preferences;
    }
}
