/*
 * Closes the activity's error dialog when clicked while the activity itself stays open.
 * errorDialog must already be set before the click.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;

public final class CourseDescriptionDismissListener2 implements View.OnClickListener {
   public final CourseDescription4Activity activity;

   public CourseDescriptionDismissListener2(CourseDescription4Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      this.activity.errorDialog.dismiss();
   }
}
