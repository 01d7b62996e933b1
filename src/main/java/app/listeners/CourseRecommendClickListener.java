/*
 * Opens the third course description screen, passing the activity's recommendMode as an extra of
 * the same name, then finishes the recommend screen.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import jp.zennolor.teeth.doltz.activity.CourseDescription3Activity;
import jp.zennolor.teeth.doltz.activity.CourseRecommendActivity;

public final class CourseRecommendClickListener implements View.OnClickListener {
    public final CourseRecommendActivity activity;

    public CourseRecommendClickListener(CourseRecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.activity, CourseDescription3Activity.class);
        intent.putExtra("recommendMode", this.activity.recommendMode);
        this.activity.startActivity(intent);
        // Finishing removes the recommend screen, so Back from the description screen does not
        // return to it.
        this.activity.finish();
    }
}
