/*
 * On click, writes -1 under KEY_OLD_BRUSH_DATE, hides the JalviVo screen's old calendar layout and
 * closes the dialog.
 */
package app.listeners;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public final class JalviVoDialogClickListener implements View.OnClickListener {
    public final JalviVoActivity activity;
    public final AlertDialog dialog;

    public JalviVoDialogClickListener(JalviVoActivity jalviVoActivity, AlertDialog dialog) {
        this.activity = jalviVoActivity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // apply() saves in the background without blocking the click.
        ApplicationCustom.prefs.edit().putLong("KEY_OLD_BRUSH_DATE", -1).apply();
        // 8 is View.GONE, so the layout also gives up its space.
        this.activity.oldCalendarLayout.setVisibility(8);
        this.dialog.dismiss();
    }
}
