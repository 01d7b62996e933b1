/*
 * Shows the brushing mode recommended by the previous screen, in one of three layouts chosen from
 * intent extras: no device connected, a known recommended mode, or a default offer with OK and
 * Cancel. Each layout sets button texts and attaches click listeners that continue the flow. Both
 * the header back button and the system back key restart MainUserRegistrationActivity as the root
 * of a new task.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import app.listeners.CourseDescription3ClickListener;
import app.listeners.CourseDescription4ClickListener;
import app.listeners.CourseRecommendClickListener;
import app.listeners.RecommendRegisterClickListener;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class CourseRecommendActivity extends BaseActivity {


    /**
     * Used when the recommendMode extra is missing; modeName maps it to an empty string.
     */
    public static final int DEFAULT_MODE = 0;
    public boolean deviceConnectNone = false;
    public int recommendMode;

    public TextView text1, text2, courseName;
    public Button btn1, btn2;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_recommend);
        text1 = (TextView) findViewById(R.id.recommend_course_text1);
        text2 = (TextView) findViewById(R.id.recommend_course_text2);
        courseName = (TextView) findViewById(R.id.recommend_course_name);
        btn1 = (Button) findViewById(R.id.course_recommend_btn1);
        btn2 = (Button) findViewById(R.id.course_recommend_btn2);
        HeaderWidget header = (HeaderWidget) findViewById(R.id.recommend_course_header);
        ImageView back = (ImageView) header.findViewById(R.id.btn_back);

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // NEW_TASK combined with CLEAR_TASK clears the existing task, so the registration
                // screen becomes its root and this screen cannot be returned to.
                Intent intent = new Intent(CourseRecommendActivity.this, MainUserRegistrationActivity.class);// 戻るボタンのとき
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });

        // 前Activityからデータ受け取る
        Intent intent = getIntent();
        deviceConnectNone = intent.getBooleanExtra("deviceConnectNone", false);
        boolean hasRecommendMode = intent.getBooleanExtra("hasRecommendMode", false);

        recommendMode = intent.getIntExtra("recommendMode", DEFAULT_MODE); // モードを遷移元から受け取る
        // The no-device case is checked first, so hasRecommendMode has no effect when
        // deviceConnectNone is also true.
        if (deviceConnectNone) {
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getApplicationContext());
            tracker.logEvent("TRANS_USER_INSTRATION_NOT_CONNECT", "");

            text1.setText(getString(R.string.recommend_course_text1_none));
            text2.setText(getString(R.string.recommend_course_text2_none));
            btn2.setVisibility(View.GONE);
            btn1.setText(R.string.btnNext);
            btn1.setOnClickListener(new RecommendRegisterClickListener(this));

        } else if (hasRecommendMode) {
            // Inserts the mode name into a formatted string resource. Unlike the else branch, this
            // branch leaves text1 and text2 as they are in the layout.
            String course = getString(R.string.recommend_course_text, modeName(recommendMode)) ;
            courseName.setText(course);
            btn2.setVisibility(View.GONE);
            btn1.setText(R.string.btnNext);
            btn1.setOnClickListener(new CourseDescription3ClickListener(this));

        } else {

            // The sentence is built in code around the mode name, not read from resources. For
            // mode 2 it contains the Normal label.
            final String defaultText = "あなたにおすすめのモードは" + modeName(recommendMode) + "です。";
            text1.setText(defaultText);
            text2.setText(R.string.recommend_course_text2_false);

            btn1.setText(R.string.btnOK);
            btn1.setOnClickListener(new CourseDescription4ClickListener(this));

            btn2.setText(R.string.btnCancel);
            btn2.setOnClickListener(new CourseRecommendClickListener(this));

        }
    }

    /**
     * Only modes 1 to 3 have labels. For example, 4 or the default 0 yields an empty string, which
     * leaves a blank in the sentences above.
     */
    public final String modeName(final int mode) {
        String name = "";
        switch (mode) {
            case 1:
                name = getString(R.string.labelModeWClean);
                break;
            case 2:
                name = getString(R.string.labelModeNormal);
                break;
            case 3:
                name = getString(R.string.labelModeSoft);
                break;
        }
        return name;
    }


    /**
     * super is not called, so back does not simply finish this screen; it restarts registration
     * with the task cleared, the same as the header back button.
     */
    @Override
    public final void onBackPressed() {
        Intent intent = new Intent(this, MainUserRegistrationActivity.class);// 戻るボタンのとき
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        tracker.trackScreen(this, getClass().getSimpleName(), null);
    }
}
