/*
 * Confirms a course rename. It stores the name in the course and its TeethState, writes both out,
 * and returns the name and box index to the caller as RESULT_OK (-1). It then closes the pending
 * dialog and the screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import app.course.BrushingCourse;
import app.course2.TeethState;
import jp.zennolor.teeth.doltz.activity.CourseChangeActivity;

public final class CourseChangeConfirmListener implements View.OnClickListener {
   public final CourseChangeActivity activity;

   public CourseChangeConfirmListener(CourseChangeActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      CourseChangeActivity current = this.activity;
      String name = current.selectedName;
      // An empty selection falls back to "NewCourse", so the course and file name are never empty.
      if (name.equals("")) {
         name = "NewCourse";
      }

      BrushingCourse course = current.currentCourse;
      TeethState modeSource = course.modeSource;
      course.courseName = name;
      modeSource.fileName = name;
      modeSource.saveToFile();
      current.saveCourseToSlot();
      Intent result = (new Intent()).putExtra("courseName", name).putExtra("boxIndex", current.boxIndex);
      result.putExtra("fromCourseCreate", false);
      // setResult runs before finish so the caller receives this intent.
      current.setResult(-1, result);
      current.pendingDialog.dismiss();
      current.finish();
   }
}
