/*
 * Shows the about-app screen. It wires the header's back button, then reads an elapsed-day count
 * from the private "FollowUp" preferences and shows it after a label string with a "日目" suffix. It
 * also reports the screen to the analytics tracker each time the screen resumes.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import app.listeners.HeaderBackClickListener;

public class AboutAppActivity extends BaseActivity {

    @SuppressLint("SetTextI18n")
    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_app);

        // 戻るボタンをタッチしたときの処理
        ImageView btn_back = ((HeaderWidget) findViewById(R.id.about_app_header)).findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new HeaderBackClickListener(this));

        SharedPreferences prefs = getSharedPreferences("FollowUp", MODE_PRIVATE);
        // The default is 0 when the key has never been written, so a fresh install shows "0日目".
        int elapsedDay = prefs.getInt("elapsedDay", 0);

        TextView about_app_day = findViewById(R.id.about_app_day);
        about_app_day.setText(getString(R.string.textAppAboutDay) + " " + elapsedDay + "日目");
    }

    @Override
    public final void onResume() {
        super.onResume();
        // This runs in onResume rather than onCreate, so every return to this screen is tracked,
        // not only the first display.
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(),null);
    }

}
