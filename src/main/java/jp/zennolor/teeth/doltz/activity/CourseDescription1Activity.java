/*
 * Shows the first course explanation page. Its next button opens the second page and closes this
 * one.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;

import base.BaseActivity;

/**
 * コース説明1画面.
 */
public class CourseDescription1Activity extends BaseActivity {

  public Button nextButton;

  /**
   * {@inheritDoc}
   * @param savedInstanceState {@inheritDoc}
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_course_description1);
    this.nextButton = (Button)findViewById(R.id.course_desc1_next);

    // Set next button listener.
    this.nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabling the button stops quick repeated taps from starting the second page more than
        // once.
        nextButton.setClickable(false);
        Intent intent = new Intent(CourseDescription1Activity.this, CourseDescription2Activity.class);
        // Started with startActivity rather than for a result, so the second page sees no calling
        // activity and shows its initial-setting layout.
        startActivity(intent);
        // Finishing here means back on the second page does not return to this page.
        finish();
      }
    });
  }

  @Override
  public final void onResume() {
    super.onResume();

    // 画面ログ送信
    AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
  }
}
