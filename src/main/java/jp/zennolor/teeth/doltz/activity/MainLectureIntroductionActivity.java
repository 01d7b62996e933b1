/*
 * Intro screen that greets the user by the stored nickname and offers a button to
 * LectureIntroduceVideosActivity. Back, from the system or the header, starts a new
 * MainUserRegistrationActivity and closes this screen. When started with next=1 it instead jumps
 * to MainActivity in a new, cleared task and returns from onCreate before the button and the
 * analytics event are set up.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import profile.UserProfileKey;
import preference.PreferenceStore;

/**
 * レクチャー紹介画面のクラス
 */
public class MainLectureIntroductionActivity extends BaseActivity {
    /**
     * Used when the intent has no next extra; only the value 1 changes the flow.
     */
    public static final int DEFAULT_VALUE = 0;

    @Override
    public final void onBackPressed() {
        Intent intent = new Intent(this, MainUserRegistrationActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lecture_introduction);

        HeaderWidget header = findViewById(R.id.recommend_course_header);
        ImageView btnBack = header.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainLectureIntroductionActivity.this, MainUserRegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // ニックネーム表示
        String nickname = PreferenceStore.getString(this, UserProfileKey.USER_PROFILE_NICKNAME);
        TextView nicknameTextView = findViewById(R.id.lecture_nickname_text);
        // The nickname and the nicknameSuffix string are joined with no separator, e.g. nickname
        // "abc" and suffix "S" show "abcS".
        nicknameTextView.setText(nickname + (String) getString(R.string.nicknameSuffix));

        // 画面遷移
        int nextActivity = getIntent().getIntExtra("next", DEFAULT_VALUE);
        if (nextActivity == 1) {
            Intent intent = new Intent(MainLectureIntroductionActivity.this,MainActivity.class);
            // NEW_TASK with CLEAR_TASK discards the whole task, so back from MainActivity does not
            // lead back to these setup screens; the return skips the rest of onCreate.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        Button btnStartRecommendMenu = findViewById(R.id.lecture_introduction_next);
        btnStartRecommendMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainLectureIntroductionActivity.this, LectureIntroduceVideosActivity.class);
                // This screen is not finished, so back from the videos screen returns here.
                startActivity(intent);
            }
        });

        // イベント送信
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_RECTURE_START", "");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 画面計測対応：ログ送信
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getApplicationContext());
        // Reported on every resume, with the runtime class's simple name as the screen name.
        tracker.trackScreen(this,getClass().getSimpleName(), null);
    }
}
