/*
 * Waits for the activity's viewFinder to be laid out. It runs on every global layout pass and
 * removes itself from the viewFinder's tree observer at the first pass where both width and height
 * are nonzero.
 */
package app.listeners;

import android.view.ViewTreeObserver;

import jp.zennolor.teeth.doltz.activity.BrushCheckActivity;

public final class BrushCheckLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
   public final BrushCheckActivity activity;

   public BrushCheckLayoutListener(BrushCheckActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onGlobalLayout() {
      this.activity.viewFinder.getWidth();
      this.activity.viewFinder.getHeight();
      if (this.activity.viewFinder.getWidth() != 0 && this.activity.viewFinder.getHeight() != 0) {
         this.activity.viewFinder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }

   }
}
