/*
 * Shows the second course explanation page in one of two modes. If MainActivity started it for a
 * result, the page is a read-only confirmation: the next button is hidden and a back button closes
 * the page. In every other case it is an initial-setting step whose next button continues the
 * flow. Each creation logs a TRANS_BRUSH_MODE event, and each resume records a screen view.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.panasonic.oraldoltz.R;

import app.listeners.CourseDescriptionCloseClickListener;
import app.listeners.CourseNextClickListener;

import analytics.AnalyticsTracker;

import base.BaseActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

/**
 * コース説明2画面.
 */
public class CourseDescription2Activity extends BaseActivity {
  public Button nextButton;
  public HeaderWidget header;
  /**
   * Set only in onCreate, from the identity of the calling activity.
   */
  public boolean fromMain = false;

  /**
   * {@inheritDoc}
   * @param savedInstanceState {@inheritDoc}
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_course_description2);

    this.nextButton = (Button)findViewById(R.id.course_desc2_next);
    this.header = (HeaderWidget)findViewById(R.id.course_description2_header);

    // getCallingActivity is non-null only when this screen was started for a result, so a plain
    // startActivity launch always leads to the initial-setting branch.
    ComponentName caller = getCallingActivity();
    if (caller != null && caller.getClassName().equals(
        MainActivity.class.getCanonicalName()))
      fromMain = true;

    if (fromMain) {
      // INVISIBLE keeps the button's space in the layout, so the page layout does not shift in
      // confirmation mode.
      this.nextButton.setVisibility(View.INVISIBLE);
      this.header.setTitle(getString(R.string.labelModeConfirm));
      this.header.setBackBtnVisibility(true);
      ImageView backButton =
          (ImageView) this.header.findViewById(R.id.btn_back);
      backButton.setOnClickListener(
          new CourseDescriptionCloseClickListener(this));
    } else {
      this.header.setTitle(getString(R.string.labelInitialSetting));
      // Only this branch gives the next button a listener; in the other branch the button is
      // hidden and has none.
      this.nextButton.setOnClickListener(new CourseNextClickListener(this));
    }

    AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getApplicationContext());
    tracker.logEvent("TRANS_BRUSH_MODE", "");
  }

  @Override
  public final void onResume() {
    super.onResume();

    // 画面ログ送信
    AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
  }
}
