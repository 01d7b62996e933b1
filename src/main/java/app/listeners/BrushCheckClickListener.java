/*
 * Click handler that moves the brush-check screen back one state by calling goBackState on the
 * activity it was built with.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;

public final class BrushCheckClickListener implements View.OnClickListener {
    public final BrushCheckActivity activity;

    public BrushCheckClickListener(BrushCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        BrushCheckActivity owner = this.activity;
        BrushCheckActivity.BrushCheckState state = BrushCheckActivity.state;
        owner.goBackState();
    }
}
