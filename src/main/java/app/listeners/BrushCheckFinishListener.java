/*
 * Closes the brush check result screen when the bound view is clicked, which brings back the
 * screen beneath it in the back stack.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;

public final class BrushCheckFinishListener implements View.OnClickListener {
    public final BrushCheckResultActivity activity;

    public BrushCheckFinishListener(BrushCheckResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
