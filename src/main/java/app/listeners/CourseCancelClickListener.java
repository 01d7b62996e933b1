package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;

/**
 * Backs out of the course confirmation: makes the apply button clickable again and cancels the
 * confirmation dialog held by CourseDescription4Activity.
 */
public final class CourseCancelClickListener implements View.OnClickListener {
    public final CourseDescription4Activity activity;

    public CourseCancelClickListener(CourseDescription4Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.applyButton.setClickable(true);
        this.activity.confirmDialog.cancel();
    }
}
