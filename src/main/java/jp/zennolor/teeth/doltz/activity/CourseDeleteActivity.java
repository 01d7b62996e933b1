/*
 * Lists the saved custom course names and lets the user pick one to delete. onCreate fills
 * courseNames from CourseStore and hands that list to a CourseAdapter. The adapter's selection
 * callback opens CourseDeleteDetailActivity for a result, passing the selected name. When that
 * screen reports RESULT_OK, onActivityResult empties the same list object, reloads it from storage
 * and sets the adapter on the list view again.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;

import app.brushing.CourseStore;

import com.panasonic.oraldoltz.R;

import app.listeners.CourseDeleteClickListener;

import app.jalvivo.CourseAdapter;

import analytics.AnalyticsTracker;

import base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

/**
 * カスタムコースリスト画面.
 */
public class CourseDeleteActivity extends BaseActivity {

  public static final int DEFAULT_INDEX = 0;
  public ListView courseList;
  /**
   * Raw list of course names. It is filled only by loadCourses and is the list passed to the
   * adapter.
   */
  public ArrayList courseNames; /** 項目リスト. */
  public CourseAdapter courseAdapter;

  /**
   * {@inheritDoc}
   * @param savedInstanceState {@inheritDoc}
   */
  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_course_delete);

    // 戻るボタンのリスナーを登録
    HeaderWidget headerWidget =
        (HeaderWidget) findViewById(R.id.course_delete_header);
    ImageView backButton =
        (ImageView) headerWidget.findViewById(R.id.btn_back);
    backButton.setOnClickListener(new CourseDeleteClickListener(this));

    // リストを表示
    this.courseList = (ListView) this.findViewById(R.id.course_delete_list);

    // リストデータ
    this.courseNames = new ArrayList();
    // Runs before the adapter is built, so the adapter is constructed with the names already in
    // the list.
    loadCourses();
    this.courseAdapter = new CourseAdapter(CourseDeleteActivity.this, this.courseNames);
    this.courseAdapter.highlightSelected = true;
    // The callback reads courseAdapter.selectedCourse, so the adapter must set that field before
    // it calls onCourseSelected.
    this.courseAdapter.listener = new CourseAdapter.OnCourseSelectedListener() {
      @Override
      public void onCourseSelected() {
        Intent intent = new Intent(CourseDeleteActivity.this,
            CourseDeleteDetailActivity.class);
        intent.putExtra("courseName", courseAdapter.selectedCourse);
        // The request code 1 is never checked; onActivityResult branches only on resultCode.
        startActivityForResult(intent, 1);
      }
    };
    this.courseList.setAdapter(this.courseAdapter);

    // 画面ログ送信
    AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("TRANS_CUSTOM_COURSE_DELETE", "");
  }

  /**
   * カスタムコースのリストをロードしてアダプタに設定する.
   */
  public final void loadCourses() {

    final CourseStore store = new CourseStore(this.getApplicationContext());
    final List<String> courses = store.listCustomCourses();
    // If the store returns null, courseNames is left as it was, which is empty both on first load
    // and after the clear in onActivityResult.
    if (courses == null) {
      return;
    }

    // Appends rather than replaces, so callers must start from an empty list or names would appear
    // twice.
    this.courseNames.addAll(courses);
  }

  /**
   * {@inheritDoc}
   *
   * @param requestCode   {@inheritDoc}
   * @param resultCode    {@inheritDoc}
   * @param data          {@inheritDoc}
   */
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // The detail screen returns RESULT_OK after a delete and RESULT_CANCELED when the user backs
    // out, so only a delete triggers a reload.
    switch (resultCode) {
      case RESULT_OK:
        this.courseNames.clear();
        loadCourses();
        // Setting the adapter again makes the list view rebuild its rows from the reloaded names.
        this.courseList.setAdapter(this.courseAdapter);
        break;
      case RESULT_CANCELED:
      default:
        break;
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // 画面ログ送信
    AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
  }

  @Override
  public final void onStop() {
    super.onStop();
  }
}
