/*
 * Click handler for the point-brush type options in CourseCreateActivity that turns the clicked
 * view's id into a value for selectPointBrushType.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.CourseCreateActivity;
import jp.zennolor.teeth.doltz.activity.PointBrushSettingActivity;

public final class PointTypeClickListener implements android.view.View.OnClickListener {

    public PointTypeClickListener(CourseCreateActivity course) { activity = course; }

    @Override
    public void onClick(View v) {
        int pointBrushType;
        // point_type_none gives 0, point_type_point gives 1 and point_type_extra_fine gives 2.
        // point_type_point_select also gives 1 and opens PointBrushSettingActivity. Any other id
        // does nothing.
        switch (v.getId()) {
            case R.id.point_type_none:
                pointBrushType = CourseCreateActivity.pointBrushType;
                this.activity.selectPointBrushType(0);
                break;
            case R.id.point_type_point:
                pointBrushType = CourseCreateActivity.pointBrushType;
                this.activity.selectPointBrushType(1);
                break;
            case R.id.point_type_extra_fine:
                pointBrushType = CourseCreateActivity.pointBrushType;
                this.activity.selectPointBrushType(2);
                break;
            case R.id.point_type_point_select:
                pointBrushType = CourseCreateActivity.pointBrushType;
                // The type is selected before PointBrushSettingActivity starts, so the selection
                // is applied even if that screen is left at once.
                this.activity.selectPointBrushType(1);
                this.activity.startActivity(new Intent(this.activity, PointBrushSettingActivity.class));
                break;
        }
    }

    public final CourseCreateActivity activity;

}
