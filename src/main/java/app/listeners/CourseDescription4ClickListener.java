/*
 * Moves from the course recommendation screen to the fourth course description screen. It carries
 * recommendMode over as an extra and finishes the recommendation screen, so back does not return
 * to it.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;
import jp.zennolor.teeth.doltz.activity.CourseRecommendActivity;

public final class CourseDescription4ClickListener implements View.OnClickListener {

    public final CourseRecommendActivity activity;

    public CourseDescription4ClickListener(CourseRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent(activity, CourseDescription4Activity.class);
        intent.putExtra("recommendMode", this.activity.recommendMode);
        activity.startActivity(intent);
        activity.finish();
    }

}
