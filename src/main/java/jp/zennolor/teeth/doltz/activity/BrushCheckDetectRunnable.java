/*
 * Handles a failed detection while brushing is checked: it cancels the pending timeout, shows the
 * NG result, sets startupSuppressed and moves the check back to a brushing state with both
 * transition flags set.
 */
package jp.zennolor.teeth.doltz.activity;

public final class BrushCheckDetectRunnable implements Runnable {

    public final BrushCheckActivity activity;

    /**
     * Creates a new instance.
     */
    public BrushCheckDetectRunnable(BrushCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {

        // timer実行中であれば、cancel
        activity.cancelTimeout();

        activity.showNgResult();
        activity.startupSuppressed = true;
        // BRUSH_VERT_DETECTING goes back to BRUSH_VERT; every other state, including horizontal
        // detection, goes to BRUSH_HORIZ.
        activity.transitionTo(BrushCheckActivity.state == BrushCheckActivity.BrushCheckState.BRUSH_VERT_DETECTING ? BrushCheckActivity.BrushCheckState.BRUSH_VERT : BrushCheckActivity.BrushCheckState.BRUSH_HORIZ, true, true);
    }
}
