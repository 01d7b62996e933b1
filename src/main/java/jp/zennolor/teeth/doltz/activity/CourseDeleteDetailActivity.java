/*
 * Shows one custom course and confirms its deletion. onCreate reads the course name from the
 * intent and loads that course's TeethState from "<name>.json". It also sets up the upper and
 * lower tooth canvases and wires the delete button to a confirmation dialog. onStart draws the
 * loaded result once, on a background thread, behind a loading dialog. Confirming deletes the
 * course file and finishes with RESULT_OK, which tells the list screen to reload. Declining
 * finishes with RESULT_CANCELED.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import app.listeners.CourseDeleteDetailCancelClickListener;

import app.course2.TeethState;

import app.listeners.DialogBaseActivity;

import analytics.AnalyticsTracker;

import java.io.File;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

/**
 * カスタムコース情報表示画面.
 */
public class CourseDeleteDetailActivity extends DialogBaseActivity {

  public TeethState courseData = null; /** コースのW磨き結果. */
  public ToothTypeBitmapCanvas upperCanvas = null; /** 歯アイコン表示位置. */
  public ToothTypeBitmapCanvas lowerCanvas = null; /** 歯アイコン表示位置. */
  /**
   * onStart runs again every time the screen returns to the foreground. This flag limits the
   * drawing work to the first onStart of this instance.
   */
  public boolean needsLoad = true;
  public String courseName; /** コースの名前. */

  /**
   * {@inheritDoc}
   *
   * @param savedInstanceState {@inheritDoc}
   */
  @Override
  public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_course_delete_detail);

    // 閉じるボタンのリスナーを登録
    HeaderWidget header =
        (HeaderWidget) this.findViewById(R.id.course_delete_detail_header);
    ImageView closeButton =
        (ImageView) header.findViewById(R.id.btn_back);
    closeButton.setOnClickListener(new CourseDeleteDetailCancelClickListener(this));

    // コース名を取得
    this.courseName = getIntent().getStringExtra("courseName");

    // コースデータを取得
    this.courseData = new TeethState();
    // appContext is a static field, so this assignment applies to every TeethState, not just
    // courseData.
    TeethState.appContext = this.getApplication();
    // If the intent has no "courseName" extra, courseName is null and Java concatenation gives the
    // file name "null.json".
    courseData.load(this.courseName + ".json");

    // 歯アイコンを描画
    this.upperCanvas = (ToothTypeBitmapCanvas)
                            findViewById(R.id.view_bitmap_upper_for_delete);
    this.upperCanvas.setPackageName(getPackageName());
    // The upper canvas gets true and the lower one false; the two are otherwise configured the
    // same way.
    this.upperCanvas.setUpperPosition(true);
    this.upperCanvas.setIsForResult(true);
    this.lowerCanvas = (ToothTypeBitmapCanvas)
                            findViewById(R.id.view_bitmap_lower_for_delete);
    this.lowerCanvas.setPackageName(getPackageName());
    this.lowerCanvas.setUpperPosition(false);
    this.lowerCanvas.setIsForResult(true);

    // コース削除ボタンのリスナーを登録
    final Button btn_course_delete =
        (Button) this.findViewById(R.id.btn_course_delete_detail);

    btn_course_delete.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog message is the two resource strings with the course name between them.
        final String courseAllName = getString(R.string.textCourseDeleteDetailDialog1) + courseName + getString(R.string.textCourseDeleteDetailDialog2);

        // show dialog
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // If no inflater is returned, tapping the button does nothing.
        if (inflater != null) {
          final View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
          final View btn_positive = dialogView.findViewById(R.id.btn_positive);
          final View btn_negative = dialogView.findViewById(R.id.btn_negative);
          ((TextView) dialogView.findViewById(R.id.txt_dialog_message)).setText(courseAllName);

          final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(CourseDeleteDetailActivity.this, R.style.AlertDialogCustom));

          builder.setView(dialogView);
          // Not cancelable, so back or a tap outside does not close the dialog; the user has to
          // press one of its two buttons.
          builder.setCancelable(false);
          final AlertDialog dlg = builder.create();
          btn_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              final Context context = getApplicationContext();
              final File customCourseDir = new File(context.getFilesDir(), "custom_course");
              // The path matches the file name pattern used by load above, placed under
              // filesDir/custom_course.
              final File f = new File(customCourseDir, courseName + ".json");

              // Whether the file existed or the delete succeeded, the code below still reports
              // RESULT_OK.
              if (f.exists()) {
                f.delete();
              }

              // 画面ログ送信
              AnalyticsTracker.getInstance(getApplicationContext()).logEvent("SET_CUSTOM_COURSE_DELETE", "");
              // activity を閉じる
              setResult(RESULT_OK);
              finish();
            }
          });
          btn_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // activity を閉じる
              setResult(RESULT_CANCELED);
              finish();
              // The dialog is cancelled after finish() has been requested. finish only schedules
              // the activity's teardown, so this line still runs.
              dlg.cancel();
            }
          });
          dlg.show();
        }
      }
    });
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public final void onStart() {

    super.onStart();

    // 必要に応じて磨き結果を描画
    if (this.needsLoad) {

      this.needsLoad = false;

      // ロード中ダイアログを表示する
      showLoadingDialog(R.string.labelProgressDialogMessage);
      // The canvases are suppressed while the background thread applies the result and are
      // released only when the loading dialog closes.
      this.loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
          upperCanvas.setSuppressed(false);
          lowerCanvas.setSuppressed(false);
        }
      });

      // applyResult runs off the UI thread so the loading dialog can show while the canvases are
      // prepared.
      new Thread(new Runnable() {
        @Override
        public void run() {
          upperCanvas.setSuppressed(true);
          lowerCanvas.setSuppressed(true);
          try {
            upperCanvas.applyResult(CourseDeleteDetailActivity.this.courseData);
            lowerCanvas.applyResult(CourseDeleteDetailActivity.this.courseData);
          } catch (Exception e) {
            // A failure is only logged; the screen stays open with whatever the canvases had
            // applied.
            Log.e("CourseDeleteDetailActivity", "Failed to apply course result", e);
          } finally {
            // ロード中ダイアログの表示を終了する
            CourseDeleteDetailActivity.this.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                scheduleLoadingDismiss();
              }
            });
          }
        }
      }).start();
    }
  }

  @Override
  public final void onResume() {
    super.onResume();

    // 画面ログ送信
    AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
  }
}
