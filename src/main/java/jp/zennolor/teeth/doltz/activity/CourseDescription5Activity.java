/*
 * Ends the course description flow with a single next button. Pressing it disables the button,
 * opens MainActivity without any intent flags and finishes this screen. Each resume reports the
 * screen to AnalyticsTracker under the class's simple name.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;

public class CourseDescription5Activity extends BaseActivity {

	public Button nextButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウトを指定
		setContentView(R.layout.activity_course_description5);

		// Viewの取得
		nextButton = (Button) findViewById(R.id.course_desc5_next);

		// 次へボタン クリック
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 連打防止
				nextButton.setClickable(false);

				// メイン画面に遷移
				Intent intent = new Intent(CourseDescription5Activity.this, MainActivity.class);
				startActivity(intent);

				finish();
			}
		});
	}

	@Override
	public final void onResume() {
		super.onResume();

		AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);
	}
}
