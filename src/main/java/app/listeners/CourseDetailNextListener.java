/*
 * Completes course creation from the detail screen. The edited teeth state is named after the
 * course and saved to file, and each marked pain spot is logged as an analytics event. The course
 * is then posted to the server, and the description screen replaces this one. The two helpers turn
 * the state's int arrays into the list shapes the request takes.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsTracker;
import app.course2.TeethState;
import jp.zennolor.teeth.doltz.activity.CourseDescription4Activity;
import jp.zennolor.teeth.doltz.activity.CourseDetailActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReqEventDataAppendBrushingPoints;

public final class CourseDetailNextListener implements View.OnClickListener {
    public final CourseDetailActivity activity;

    public CourseDetailNextListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(View view) {
        // 设置 file name 赋值
        this.activity.teethState.fileName = this.activity.courseName;

        // 保存到文件
        this.activity.teethState.saveToFile();
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.activity.getApplicationContext());

        // Index i of each touched array names section sectionNames[i]; the upper line adds suffix
        // 1 and the lower line adds 2, so a touched upper index 2 logs PAIN_C1.
        String[] sectionNames = {"A", "B", "C", "D", "E", "F", "G", "H"};
        TeethState state = this.activity.teethState;
        boolean[] upperPainPoints = state.upperLineTouched;
        boolean[] lowerPainPoints = state.lowerLineTouched;
        // Pain logging is skipped unless both arrays are present; the loop runs over the upper
        // array's length and reads the lower array at the same index.
        if (upperPainPoints != null && lowerPainPoints != null) {
            String label;
            for (int i = 0; i < upperPainPoints.length; ++i) {
                if (upperPainPoints[i]) {
                    label = "PAIN_" + sectionNames[i] + "1";
                    tracker.logEvent("PAIN_POSITION", label);
                }

                if (lowerPainPoints[i]) {
                    label = "PAIN_" + sectionNames[i] + "2";
                    tracker.logEvent("PAIN_POSITION", label);
                }
            }
        }

        String savedMode = this.activity.courseName;
        // The new course goes to the server as a "createCourse" event: its point-brush type and
        // teeth (numbered 1 to 14), and the mode of each line region (1 to 6) as modeLabel names it.
        WebApiManager.INSTANCE.postCreateCourse(savedMode, state.pointType,
                teethOf(state.upperTeeth), teethOf(state.lowerTeeth),
                pathOf(this.activity, state.upperLine), pathOf(this.activity, state.lowerLine), null);

        // The description screen is started before finish, so this screen is closed once the new
        // one is launched.
        Intent intent = new Intent(this.activity, CourseDescription4Activity.class);
        this.activity.startActivity(intent);
        this.activity.finish();
    }

    /**
     * Returns the one-based positions of the nonzero entries, in order; for example {0, 3, 0, 1}
     * yields [2, 4], and an all-zero array yields an empty list.
     */
    private static List<Integer> teethOf(int[] teeth) {
        List<Integer> marked = new ArrayList<>();
        for (int i = 0; i < teeth.length; i++) {
            if (teeth[i] != 0) marked.add(i + 1);
        }
        return marked;
    }

    /**
     * Builds one brushing point per line entry, numbered from one, with each mode turned into its
     * label by modeLabel; for example {2, 5} yields points (1, label of 2) and (2, label of 5).
     */
    private static List<PostEventReqEventDataAppendBrushingPoints> pathOf(CourseDetailActivity activity, int[] line) {
        List<PostEventReqEventDataAppendBrushingPoints> path = new ArrayList<>();
        for (int i = 0; i < line.length; i++) {
            path.add(new PostEventReqEventDataAppendBrushingPoints(i + 1, CourseDetailActivity.modeLabel(activity, line[i])));
        }
        return path;
    }
}
