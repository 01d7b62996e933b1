/*
 * Leaves the course description screen. On a first run it opens user registration; otherwise it
 * reloads the course store and finishes.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;

public final class CourseDescriptionNextListener implements View.OnClickListener {
   public final CourseDescription4Activity activity;

   public CourseDescriptionNextListener(CourseDescription4Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      CourseDescription4Activity current = this.activity;
      if (current.firstRun) {
         Intent intent = new Intent(current, MainUserRegistrationActivity.class);
         // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, which clears any activities above an
         // existing registration screen.
         intent.setFlags(67108864);
         current.startActivity(intent);
         current.finish();
      } else {
         try {
            // Any exception while loading resets the store to its defaults, so this path always
            // ends with the screen closing.
            current.courseStore.load();
         } catch (Exception e) {
            e.getLocalizedMessage();
            this.activity.courseStore.initDefaults();
         }

         this.activity.finish();
      }

   }
}
