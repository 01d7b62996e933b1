/*
 * Closes the brush-check intro screen by calling finish on the activity given at construction when
 * the attached view is clicked.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BrushCheckIntroActivity;

public final class BrushCheckIntroCloseListener implements View.OnClickListener {
    public final BrushCheckIntroActivity activity;

    public BrushCheckIntroCloseListener(BrushCheckIntroActivity brushCheckIntroActivity) {
        this.activity = brushCheckIntroActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
