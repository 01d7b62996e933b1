/*
 * Closes the brushing sequence screen: any click on the view this listener is attached to finishes
 * the BrushingSequenceActivity given to the constructor.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.BrushingSequenceActivity;

public final class BrushingSequenceCloseListener implements View.OnClickListener {

    public final BrushingSequenceActivity activity;

    public BrushingSequenceCloseListener(BrushingSequenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
