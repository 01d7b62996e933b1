/*
 * When a dialog over the previous-result screen is dismissed, lifts suppression on both the upper
 * and lower canvases, so neither stays suppressed after the dialog closes.
 */
package app.listeners;

import android.content.DialogInterface;

import jp.zennolor.teeth.doltz.activity.PreviousBrushingResultActivity;

public final class PreviousResultDismissListener implements DialogInterface.OnDismissListener {
   public final PreviousBrushingResultActivity activity;

   public PreviousResultDismissListener(PreviousBrushingResultActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onDismiss(DialogInterface dialog) {
      this.activity.upperCanvas.setSuppressed(false);
      this.activity.lowerCanvas.setSuppressed(false);
   }
}
