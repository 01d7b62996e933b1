/*
 * Saves the brushing order chosen on the sequence screen and closes it. When both modeExtra and
 * courseState are set, the upper and lower modes and the computed sequence index go into the
 * course being edited, which is then handed to soundSettingsManager as editingCourse. Otherwise
 * they go into defaultState, which is saved directly.
 */
package app.listeners;

import android.view.View;

import app.course.BrushingCourse;
import app.course.CourseSequence;
import app.course2.TeethState;
import jp.zennolor.teeth.doltz.activity.BrushingSequenceActivity;

public final class BrushingSequenceSaveListener implements View.OnClickListener {
   public final BrushingSequenceActivity activity;

   public BrushingSequenceSaveListener(BrushingSequenceActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(View view) {
      BrushingSequenceActivity current = this.activity;
      BrushingCourse course;
      // A non-null modeExtra is not enough on its own; a null courseState also sends the click to
      // the default branch.
      if (current.modeExtra != null && (course = current.courseState) != null) {
         course.sequencePosition = current.upperMode;
         course.sequenceSide = current.lowerMode;
         course.brushingSequence = BrushingSequenceActivity.computeSequenceIndex(current);
         TeethState modeSource = this.activity.courseState.modeSource;
         if (modeSource != null) {
            // The attached TeethState, when present, gets the same sequence index so that both
            // copies agree.
            modeSource.brushingSequence = BrushingSequenceActivity.computeSequenceIndex(this.activity);
            this.activity.courseState.modeSource = modeSource;
         }

         BrushingSequenceActivity target = this.activity;
         // The edited course is only handed over here, not saved; only the default branch calls
         // save.
         target.soundSettingsManager.editingCourse = target.courseState;
      } else {
         CourseSequence sequence = current.defaultState;
         sequence.sequencePosition = current.upperMode;
         sequence.sequenceSide = current.lowerMode;
         sequence.brushingSequence = BrushingSequenceActivity.computeSequenceIndex(current);
         BrushingSequenceActivity target = this.activity;
         target.soundSettingsManager.save(target.defaultState);
      }

      this.activity.finish();
   }
}
