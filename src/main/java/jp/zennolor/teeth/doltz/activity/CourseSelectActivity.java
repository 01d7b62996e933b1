/*
 * Lists the five built-in mode labels together with the custom course names from CourseStore, for
 * the user to pick one. Picking an entry returns RESULT_OK with the course name and the caller's
 * boxIndex. When a built-in label is picked, the result also sets the customToDefault flag. The
 * select button only closes the screen.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import app.brushing.CourseStore;
import app.listeners.CourseSelectCloseListener;
import app.jalvivo.CourseAdapter;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.List;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class CourseSelectActivity extends BaseActivity {

    public ListView courseListView;
    public CourseAdapter adapter;
    /**
     * Holds display labels only; built-in modes and custom courses are told apart later by
     * comparing the text with the built-in labels.
     */
    public ArrayList courseList;
    public Button selectButton;
    public String boxIndex;
    public boolean fromCourseCreate = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_select);
        HeaderWidget header = (HeaderWidget) findViewById(R.id.course_select_header);
        ImageView back = (ImageView) header.findViewById(R.id.btn_back);

        back.setOnClickListener(new CourseSelectCloseListener(CourseSelectActivity.this));

        Intent intent = getIntent();
        this.boxIndex = intent.getStringExtra("boxIndex");
        String modeName = intent.getStringExtra("courseName");
        fromCourseCreate = intent.getBooleanExtra("fromCourseCreate", false);

        this.selectButton = (Button) findViewById(R.id.course_select_btn);
        this.courseListView = (ListView) findViewById(R.id.course_list);

        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult returns RESULT_CANCELED to the caller.
                finish(); // 終わる
            }
        });


        this.courseList = new ArrayList();
        // From course creation, the first stored custom course comes first, followed by the
        // built-in modes and then the rest. For example, custom courses [X, Y, Z] give X, the five
        // built-in labels, Y, Z.
        if (fromCourseCreate) {
            List<String> myCourseList =
                    new CourseStore(getApplicationContext())
                            .listCustomCourses();
            if (myCourseList != null) {
                String course = myCourseList.get(0);
                courseList.add(course);
            }
            addDefaultModes();
            for (int i = 1; i < myCourseList.size(); i++) {
                courseList.add(myCourseList.get(i));
            }
        } else {
            // Normal order: the five built-in modes, then every custom course in store order.
            addDefaultModes();
            List<String> myCourseList =
                    new CourseStore(getApplicationContext())
                            .listCustomCourses();
            if (myCourseList != null) {
                courseList.addAll(myCourseList);
            }
        }
        adapter = new CourseAdapter(this, courseList);
        adapter.listener = new CourseAdapter.OnCourseSelectedListener() {

            // The picked label is compared with all five built-in labels. A match counts as not
            // custom, so customToDefault is added; a custom course leaves the extra absent. For
            // example, picking the Soft label sets the flag.
            @Override
            public void onCourseSelected() {
                Intent intent = new Intent();
                intent.putExtra("courseName", adapter.selectedCourse);
                intent.putExtra("boxIndex", boxIndex);

                // クリックされたラベル
                String selectedMode = adapter.selectedCourse;

                // クリックされたラベルが自己登録したか、否かの判別
                boolean isCustomMode = !(selectedMode.equals(getString(R.string.labelModeWClean))
                        | selectedMode.equals(getString(R.string.labelModeNormal))
                        | selectedMode.equals(getString(R.string.labelModeSoft))
                        | selectedMode.equals(getString(R.string.labelModeSensitive))
                        | selectedMode.equals(getString(R.string.labelModeWGamCare)));

                // 作成したモード以外の場合フラグを立てる
                if (!isCustomMode) {
                    intent.putExtra("customToDefault", true);
                }
                // The result is set before finish so the caller receives the intent with the
                // extras above.
                setResult(RESULT_OK, intent);
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
                tracker.logEvent("SET_MODE_COURSE_SETTING_COURSE", "");
                finish(); // 終わる
            }
        };
        courseListView.setAdapter(adapter);


        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        tracker.logEvent("TRANS_MODE_COURSE_SETTING_COURSE", "");
    }

    /**
     * Appends the five built-in labels in fixed order and expects courseList to exist already. The
     * list must stay in step with the labels compared in onCourseSelected.
     */
    public final void addDefaultModes() {
        courseList.add(getString(R.string.labelModeWClean));
        courseList.add(getString(R.string.labelModeNormal));
        courseList.add(getString(R.string.labelModeSoft));
        courseList.add(getString(R.string.labelModeSensitive));
        courseList.add(getString(R.string.labelModeWGamCare));
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        tracker.trackScreen(this, getClass().getSimpleName(), null);
    }
}
