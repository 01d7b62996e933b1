/*
 * Closes the previous brushing result screen on click by finishing its activity, without setting a
 * result or changing any other state.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.PreviousBrushingResultActivity;

public final class PreviousResultFinishListener implements View.OnClickListener {
   public final PreviousBrushingResultActivity activity;

   public PreviousResultFinishListener(PreviousBrushingResultActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.finish();
   }
}
