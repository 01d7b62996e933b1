/*
 * Runnable that suppresses both canvases of the previous-result screen, fills each with the same
 * eight -1 results, and then always schedules the loading dismissal on the UI thread.
 */
package app.listeners;

import jp.zennolor.teeth.doltz.activity.PreviousBrushingResultActivity;

public final class PreviousResultRefresher implements Runnable {

    public final PreviousBrushingResultActivity activity;

    public PreviousResultRefresher(PreviousBrushingResultActivity activity) {
        this.activity = activity;
    }


    @Override
    public void run() {
        this.activity.upperCanvas.setSuppressed(true);
        this.activity.lowerCanvas.setSuppressed(true);
        try {
            // One array serves as both arguments for both canvases.
            int[] iArr = {-1, -1, -1, -1, -1, -1, -1, -1};
            this.activity.upperCanvas.applyPushResults(iArr, iArr);
            this.activity.lowerCanvas.applyPushResults(iArr, iArr);
        } catch (Exception e) {
            int i = PreviousBrushingResultActivity.defaultIndex;
            String localizedMessage = e.getLocalizedMessage();
        } finally {
            // Posted from finally, so the dismissal is scheduled even when applying the results
            // throws.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    PreviousResultRefresher.this.activity.scheduleLoadingDismiss();
                }
            });
        }
    }
}
