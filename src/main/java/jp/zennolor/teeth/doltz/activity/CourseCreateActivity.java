/*
 * Lets the user build a custom brushing course on the shared TeethState object. Two radio groups
 * set the target time and the dirt level. Touches on the upper and lower tooth canvases toggle
 * line segments, and three brush-type cards choose point, extra-fine or none. The create button
 * turns the chosen time into seconds, shows a confirm or notice dialog where needed, and
 * saveCourseAndProceed then converts the settings into toothType, awase and line values before
 * opening CourseDetailActivity. onStart builds the loading dialog that saveCourseAndProceed shows,
 * and onScrollChange plays a one-shot opening animation before the canvases appear.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import util.PreferenceUtils;
import app.listeners.CourseCreateClickListener;
import app.listeners.CourseCreateCloseListener;
import app.listeners.CourseCreateDialogConfirmListener;
import app.listeners.DialogDismissClickListener;
import app.listeners.IntArrayToStreamFunction;
import app.listeners.NonZeroPredicate;
import app.listeners.PointTypeClickListener;
import app.course2.TeethState;

import java.util.Arrays;
import java.util.Locale;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * コースを作成する画面
 */
public class CourseCreateActivity extends androidx.appcompat.app.AppCompatActivity implements RadioGroup.OnCheckedChangeListener, View.OnScrollChangeListener {
    /**
     * Shared course state from TeethState.getInstance, null until onCreate. Every handler here
     * reads or writes it, and saveCourseAndProceed turns it into the final line and awase values.
     */
    public TeethState courseSettings = null;
    /**
     * Stays true until the animation's delayed callback in onScrollChange clears it.
     * onScrollChange reads it to choose between the animation image and the two canvases.
     */
    public boolean showAnimation;
    /**
     * Question-3 section; the animation starts only when this layout's visible part inside the
     * scroll view is at least its full height.
     */
    public ConstraintLayout layoutQ3;
    public ScrollView scrollView;
    /**
     * One-shot animation built in onCreate from four frames of 250 ms each, 1000 ms in total,
     * which matches the 1000 ms delay posted in onScrollChange.
     */
    public AnimationDrawable toothAnimation = null;
    public ImageView animationImage;
    public ToothTypeBitmapCanvas upperCanvas = null;
    public ToothTypeBitmapCanvas lowerCanvas = null;
    /**
     * The three masks mark the selected brush type: selectPointBrushType makes exactly one visible
     * for types 0, 1 and 2. The create button reads the extra-fine and point masks to decide which
     * dialog to show.
     */
    public View extraFineMask = null;
    public View pointMask = null;
    public View noneMask = null;
    /**
     * Static, so it is shared by every instance: 0 is none, 1 is point, 2 is extra fine, and the
     * value is persisted under "lastPointBrushType".
     */
    public static int pointBrushType;
    /**
     * Made unclickable by saveCourseAndProceed, so a second tap cannot start course creation
     * twice.
     */
    public Button createCourseButton;
    public ImageView infoButton;
    // ローディングダイアログを定義
    public androidx.appcompat.app.AlertDialog loadingDialog= null;

    /**
     * Order matters here: reset() runs before applyEdit so the canvases draw the reset state. The
     * three masks must be looked up before selectPointBrushType, which sets their visibility.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 常に縦画面
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_course_create);

        // アプリケーション設定を取得
        courseSettings = TeethState.getInstance(this.getApplicationContext());

        // Header Widget
        final HeaderWidget header = findViewById(R.id.course_create_header);

        ImageView btn_back = header.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new CourseCreateCloseListener(this));

        // 各状態をリセット
        courseSettings.reset();

        // Arms the animation so the first time Q3 comes fully into view it plays before the
        // canvases are shown.
        this.showAnimation = true;

        this.scrollView = this.findViewById(R.id.layout_scroll_course_create);
        this.createCourseButton = (Button) findViewById(R.id.btn_CreateCourse);

        // コースを作成する
        this.createCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本当に実行していいかの確認

                // 選択された時間を秒に変換
                int time = 0;

                // Maps targetTime 1, 2 and 3, which onCheckedChanged sets from the 2, 3 and 4
                // minute radios, to 120, 180 and 240 seconds; any other value, including unset,
                // falls back to 120. For example, radio_3min gives targetTime 2, which gives 180.
                switch (courseSettings.targetTime) {
                    case 1:
                        time = 120;
                        break;

                    case 2:

                        time = 180;
                        break;

                    case 3:
                        time = 240;
                        break;

                    default:
                        time = 120;
                        break;
                }

                Dialog dialog;

                // The extra-fine mask is checked first, then the point mask; if neither is visible
                // the course is saved at once with no dialog. Extra fine always adds a fixed 90
                // seconds, so a 3-minute course shows a total of 270 seconds.
                if (CourseCreateActivity.this.extraFineMask.getVisibility() == View.VISIBLE) {
                    // 極細が選択されている場合の処理

                    // 追加でかかる時間を伝えるダイアログを呼び出す
                    dialog = CourseCreateActivity.showConfirmDialog(CourseCreateActivity.this, getString(R.string.courseCreateExtraFineDialogText), time, 90);

                } else if (CourseCreateActivity.this.pointMask.getVisibility() == View.VISIBLE) {
                    // ポイントブラシが選択されている場合の処理

                    // 選択されているポイントの数を数える
                    int[][] teethData = {courseSettings.upperTeeth, courseSettings.lowerTeeth};
                    // Streams both jaw arrays through the flattening function and the predicate,
                    // then counts what is left; the result is the number of selected points.
                    int pt = (int) Arrays.stream(teethData)
                            .flatMap(new IntArrayToStreamFunction())
                            .filter(new NonZeroPredicate())
                            .count();

                    // ポイントが一つも選択されてない場合、コースの作成を許可しない
                    if (1 > pt) {

                        // With no point selected, builds a one-button notice that cannot be
                        // cancelled and returns, so nothing is saved and no confirm dialog
                        // appears.
                        View dialogLayout = null;
                        Button btnPositive = null;
                        Button btnNegative = null;
                        Button btnClose = null;
                        TextView txtDialogMessage;
                        androidx.appcompat.app.AlertDialog.Builder builder;
                        androidx.appcompat.app.AlertDialog alert;

                        String message = getString(R.string.courseCreatePointSelectDialogText);

                        LayoutInflater inflater = (LayoutInflater)CourseCreateActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);
                        // ポジティブボタン
                        btnPositive = (Button) dialogLayout.findViewById(R.id.btn_positive);
                        // ネガティブボタン
                        btnNegative = (Button) dialogLayout.findViewById(R.id.btn_negative);
                        // クローズボタン
                        btnClose = (Button) dialogLayout.findViewById(R.id.btn_close);
                        txtDialogMessage = (TextView) dialogLayout.findViewById(R.id.txt_dialog_message);
                        txtDialogMessage.setText(message);

                        // Hides the positive and negative buttons and shows only the close button,
                        // labelled OK, so the shared confirm layout works as a plain notice.
                        btnPositive.setVisibility(View.GONE);
                        btnNegative.setVisibility(View.GONE);
                        btnClose.setVisibility(View.VISIBLE);

                        btnClose.setText(R.string.btnOK);

                        builder = new androidx.appcompat.app.AlertDialog.Builder(CourseCreateActivity.this);
                        builder.setView(dialogLayout);
                        // Not cancellable, so the back key does not close the notice; only the
                        // close button's listener handles it.
                        builder.setCancelable(false);
                        alert = builder.create();

                        // Attached after create() because the listener needs the built dialog
                        // instance.
                        btnClose.setOnClickListener(new CourseCreateClickListener(CourseCreateActivity.this, alert));

                        alert.show();

                        return;
                    }

                    // ポイント1つにつき30秒
                    int minutes = pt * 30;

                    // 追加でかかる時間を伝えるダイアログを呼び出す
                    dialog = CourseCreateActivity.showConfirmDialog(CourseCreateActivity.this, getString(R.string.courseCreatePointDialogText), time, minutes);

                } else {

                    // ポイントブラシが選択されていないから、
                    // すぐ実行
                    CourseCreateActivity.saveCourseAndProceed(CourseCreateActivity.this);
                    return;
                }

                // Reached only from the extra-fine or point branch. For the point branch each
                // point adds 30 seconds: with 3 points on a 2-minute course, the dialog gets 120
                // and 90, a total of 210 seconds.
                dialog.show();

            }
        });

        // Fooderにタッチ処理を実装することで、その上にあるボタンの
        // イベントハンドラをたたき落とす

        final LinearLayout linearLayoutView = (LinearLayout)(this.findViewById(R.id.bottom_button));
        linearLayoutView.setOnTouchListener(new TouchConsumer());

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupChooseQ1);
        // Both radio groups report to the same onCheckedChanged, which tells them apart only by
        // the checked button's ID.
        radioGroup.setOnCheckedChangeListener(this);

        RadioGroup radioGroup2 = (RadioGroup) findViewById(R.id.radioGroupChooseQ2);
        radioGroup2.setOnCheckedChangeListener(this);


		/*
		ここからは汚れの場所の設定
		 */

        this.layoutQ3 = this.findViewById(R.id.layout_Q3);
        this.animationImage = this.findViewById(R.id.image_animation_Q3);
        this.infoButton = this.findViewById(R.id.btn_info);

        this.upperCanvas = this.findViewById(R.id.view_bitmap_upper_Q3);
        this.lowerCanvas = this.findViewById(R.id.view_bitmap_lower_Q3);

        // Opens PreviousBrushingResultActivity on top of this screen without finishing it, so the
        // current selections stay in place.
        this.infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CourseCreateActivity.this, PreviousBrushingResultActivity.class);
                CourseCreateActivity.this.startActivity(intent);
            }

        });

        // Sets up both canvases as editable views, marked for position and not for result, before
        // applyEdit draws them.
        this.upperCanvas.setPackageName(getPackageName());
        this.upperCanvas.setUpperPosition(true);
        this.upperCanvas.setIsForResult(false);

        this.lowerCanvas.setPackageName(getPackageName());
        this.lowerCanvas.setUpperPosition(false);
        this.lowerCanvas.setIsForResult(false);

        // Turns the touch into a percentage of the canvas's measured size, truncated to int, and
        // tests six rectangles in order; the first match wins. For example, x=0.5w, y=0.3h gives
        // (50, 30), which is line_UFC. Where ranges meet, the earlier test wins: (29, 60) matches
        // line_UFL before line_UBL. The action is not checked, so each touch event delivered
        // inside a region toggles it.
        this.upperCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int width = upperCanvas.getMeasuredWidth();
                int hight = upperCanvas.getMeasuredHeight();
                int pointX = (int)((event.getX() / width) * 100);
                int pointY = (int)((event.getY() / hight) * 100);

                String target = null;

                if((18 <= pointX && pointX <= 29) && (42 <= pointY && pointY <= 93)){
                    target = "line_UFL";
                }else if((29.5 < pointX && pointX < 70) && (20.5 <= pointY && pointY <= 43.5)){
                    target = "line_UFC";
                }else if((71 <= pointX && pointX <= 82) && (42 <= pointY && pointY <= 93)){
                    target = "line_UFR";
                }else if((29 <= pointX && pointX <= 39.5) && (52 + 1 <= pointY && pointY <= 94)){
                    target = "line_UBL";
                }else if((36 <= pointX && pointX <= 66) && (43.5 <= pointY && pointY <= 57.5)){
                    target = "line_UBC";
                }else if((61 <= pointX && pointX <= 71.5) && (52+1 <= pointY && pointY <= 94)){
                    target = "line_UBR";
                }

                // Touches outside every region change nothing.
                if(target == null){
                    return false;
                }

                boolean[] partStates;
                int part;

                //ユーザの選択した部位名とそのtouch結果を取得する
                part = courseSettings.togglePoint(target);
                // togglePoint's return value is the index into upperLineTouched, and the state
                // read there is passed to the canvas for redrawing that one part.
                partStates = courseSettings.upperLineTouched;

                //再描画
                upperCanvas.applyEditPart(part, partStates[part]);

                return false;
            }
        });

        // Same scheme for the lower jaw with its own six rectangles. For example, (50, 70) matches
        // line_LFC, and (28, 30) matches line_LFL before the line_LBL test runs.
        this.lowerCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int width = lowerCanvas.getMeasuredWidth();
                int hight = lowerCanvas.getMeasuredHeight();
                int pointX = (int)((event.getX() / width) * 100);
                int pointY = (int)((event.getY() / hight) * 100);

                String target = null;

                if((18 <= pointX && pointX <= 28.5) && (5 <= pointY && pointY <= 62)){
                    target = "line_LFL";
                }else if((28 < pointX && pointX < 72.5) && (62.5 <= pointY && pointY <= 81.5)){
                    target = "line_LFC";
                }else if((72 <= pointX && pointX <= 82) && (5 <= pointY && pointY <= 62)){
                    target = "line_LFR";
                }else if((29 <= pointX && pointX <= 40) && (6 <= pointY && pointY <= 47.5)){
                    target = "line_LBL";
                }else if((37.5 <= pointX && pointX <= 62) && (46 <= pointY && pointY <= 62)){
                    target = "line_LBC";
                }else if((61.5 <= pointX && pointX <= 72) && (6 <= pointY && pointY <= 47.5)){
                    target = "line_LBR";
                }

                if(target == null){
                    return false;
                }

                boolean[] partStates;
                int part;

                //ユーザの選択した部位名とそのtouch結果を取得する
                part = courseSettings.togglePoint(target);
                // Reads the lower array, since the targets here are all lower-jaw lines.
                partStates = courseSettings.lowerLineTouched;

                //再描画
                lowerCanvas.applyEditPart(part, partStates[part]);

                return false;
            }
        });

        // Draws both canvases from the settings that reset() prepared earlier in onCreate.
        this.upperCanvas.applyEdit(courseSettings);
        this.lowerCanvas.applyEdit(courseSettings);

        // Scrolling is what triggers the Q3 animation in onScrollChange.
        this.scrollView.setOnScrollChangeListener(this);

        // ポイントブラシの種類を選択させる

        ConstraintLayout CXRExtraFinePointView = findViewById(R.id.point_type_extra_fine);
        // The three cards use the same inner IDs, so each lookup is made inside its own card's
        // root to get that card's mask, title, time text and images.
        this.extraFineMask = CXRExtraFinePointView.findViewById(R.id.point_type_mask);
        TextView CXRExtraFinePointTitle = (TextView) CXRExtraFinePointView.findViewById(R.id.point_type_title);
        TextView CXRExtraFinePointTime = (TextView) CXRExtraFinePointView.findViewById(R.id.point_type_time);
        CXRExtraFinePointTime.setText(R.string.pointBrushTypeExtraFineTime);
        ImageView CXRExtraFinePoint_left = (ImageView)CXRExtraFinePointView.findViewById(R.id.point_type_left_image);
        ImageView CXRExtraFinePoint_right = (ImageView)CXRExtraFinePointView.findViewById(R.id.point_type_right_image);
        ConstraintLayout CXRPointView = findViewById(R.id.point_type_point);
        this.pointMask = CXRPointView.findViewById(R.id.point_type_mask);
        TextView CXRPointTitle = (TextView) CXRPointView.findViewById(R.id.point_type_title);
        TextView CXRPointTime = (TextView) CXRPointView.findViewById(R.id.point_type_time);
        CXRPointTime.setText(R.string.pointBrushTypePointTime);
        ImageView CXRPoint_left = (ImageView)CXRPointView.findViewById(R.id.point_type_left_image);
        ImageView CXRPoint_right = (ImageView)CXRPointView.findViewById(R.id.point_type_right_image);
        // Only the point card shows the extra select button; it shares the listener with the
        // cards.
        Button CXRPointSelect = (Button) CXRPointView.findViewById(R.id.point_type_point_select);
        CXRPointSelect.setVisibility(View.VISIBLE);
        ConstraintLayout CXRNonePointView = findViewById(R.id.point_type_none);
        TextView CXRNonePointTitle = (TextView) CXRNonePointView.findViewById(R.id.point_type_title);
        TextView CXRNonePointTime = (TextView) CXRNonePointView.findViewById(R.id.point_type_time);
        CXRNonePointTime.setText("");
        this.noneMask = CXRNonePointView.findViewById(R.id.point_type_mask);

        Spanned CXRExtraFinePointTitleHtml = Html.fromHtml(getString(R.string.pointBrushTypeExtraFineTitle), Html.FROM_HTML_MODE_COMPACT);

        Spanned CXRPointTitleHtml = Html.fromHtml(getString(R.string.pointBrushTypePointTitle), Html.FROM_HTML_MODE_COMPACT);

        CXRExtraFinePointTitle.setText(CXRExtraFinePointTitleHtml);
        CXRPointTitle.setText(CXRPointTitleHtml);
        CXRNonePointTitle.setText(R.string.pointBrushTypeNoneTitle);
        CXRExtraFinePoint_left.setImageResource(R.drawable.illust_pointbrush_superfine_tooth_8);
        CXRExtraFinePoint_left.setVisibility(View.VISIBLE);
        CXRExtraFinePoint_right.setImageResource(R.drawable.illust_pointbrush_8);
        CXRExtraFinePoint_right.setVisibility(View.VISIBLE);
        CXRPoint_left.setImageResource(R.drawable.illust_pointbrush_superfine_8);
        CXRPoint_left.setVisibility(View.VISIBLE);
        CXRPoint_right.setImageResource(R.drawable.illust_pointbrush_tooth_8);
        CXRPoint_right.setVisibility(View.VISIBLE);

        SharedPreferences pref = ApplicationCustom.prefs;

        // The default brush type comes from "useModel": model 1 gives point (1), model 2 gives
        // extra fine (2), and anything else gives none (0). A saved "lastPointBrushType" overrides
        // it. For example, useModel 2 with nothing saved gives type 2.
        int defaultModel = pref.getInt("useModel", 1);
        int defaultPointType = 0;

        switch (defaultModel) {
            case 1:
                defaultPointType = 1;
                break;

            case 2:
                defaultPointType = 2;
                break;

            default:
                break;
        }

        pointBrushType = pref.getInt("lastPointBrushType", defaultPointType);

        // Called with the value just stored in pointBrushType, so nothing is written back to
        // preferences, but the masks and teeth arrays are still applied.
        selectPointBrushType(pointBrushType);

        // A single listener instance handles all four views, and it receives the activity.
        View.OnClickListener PointTypeListener = new PointTypeClickListener(this);

        CXRExtraFinePointView.setOnClickListener(PointTypeListener);
        CXRPointView.setOnClickListener(PointTypeListener);
        CXRPointSelect.setOnClickListener(PointTypeListener);
        CXRNonePointView.setOnClickListener(PointTypeListener);

        // The casts need every frame resource to be a bitmap drawable; any other drawable type
        // throws ClassCastException here.
        BitmapDrawable frame1 = (BitmapDrawable) getResources().getDrawable(R.drawable.teeth_open_anime_01, null);
        BitmapDrawable frame2 = (BitmapDrawable) getResources().getDrawable(R.drawable.teeth_open_anime_02, null);
        BitmapDrawable frame3 = (BitmapDrawable) getResources().getDrawable(R.drawable.teeth_open_anime_03, null);
        BitmapDrawable frame4 = (BitmapDrawable) getResources().getDrawable(R.drawable.teeth_open_anime_04, null);

        this.toothAnimation = new AnimationDrawable();
        // One-shot, so the animation stops on the fourth frame instead of looping.
        this.toothAnimation.setOneShot(true);
        this.toothAnimation.addFrame(frame1, 250);
        this.toothAnimation.addFrame(frame2, 250);
        this.toothAnimation.addFrame(frame3, 250);
        this.toothAnimation.addFrame(frame4, 250);

        // イベント送信
        AnalyticsTracker metrics = AnalyticsTracker.getInstance(getApplicationContext());
        // Logged once for each creation of this screen.
        metrics.logEvent("TRANS_CUSTOM_COURSE", "");
    }

    /**
     * 戻るキーで動作を終了する
     */
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Finishes on back, and still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void onResume() {
        super.onResume();

        // 画面表示を記録
        AnalyticsTracker metrics = AnalyticsTracker.getInstance(getApplicationContext());
        // Records the screen under the class's simple name on every resume.
        metrics.trackScreen(this, this.getClass().getSimpleName(), null);
    }

    @Override
    public final void onStart() {
        super.onStart();

        // 残っているならフラグを消す
        if (ApplicationCustom.prefs.getBoolean("dt52IsNew", false) == true) {
            // Clears the "dt52IsNew" flag only when it is currently set.
            PreferenceUtils.putBoolean(ApplicationCustom.prefs, "dt52IsNew", false);
        }

        // Builds a new loading dialog on every start, replacing the previous reference; the view
        // with ID progressBar is used as a TextView for the message.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_loading, null);
        TextView textView = dialogView.findViewById(R.id.progressBar);
        textView.setText(R.string.course_create_dialog);
        builder.setView(dialogView);
        this.loadingDialog = builder.create();
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (null != this.loadingDialog) {
            // Closes the dialog when the screen stops, so it is not left showing while the
            // activity is no longer visible.
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Shows the loading dialog, disables the button, then sets toothType from pointCount: 0 gives
     * 1, 1 gives 2, 2 gives 3, 3 gives 4, and any other value leaves the preset 2. For example,
     * radio_Weak sets pointCount 2, which gives toothType 3.
     */
    public static void saveCourseAndProceed(final CourseCreateActivity activity) {
        if (null != activity.loadingDialog) {
            activity.loadingDialog.setCancelable(false);
            // ダイアログを表示する
            activity.loadingDialog.show();
        }

        // ボタンを無効化する
        activity.createCourseButton.setClickable(false);

        // 念の為アサイン
        activity.courseSettings.toothType = 2;

        switch (activity.courseSettings.pointCount) {

            case 0:
                activity.courseSettings.toothType = 1;
                break;

            case 1:
                activity.courseSettings.toothType = 2;
                break;

            case 2:
                activity.courseSettings.toothType = 3;
                break;

            case 3:
                activity.courseSettings.toothType = 4;
                break;

            default:
                break;
        }

        // 値を統一
        activity.courseSettings.awase[0] = activity.courseSettings.toothType;
        // All four awase entries start at toothType; the loop below overrides some of them for
        // touched segments.
        activity.courseSettings.awase[1] = activity.courseSettings.toothType;
        activity.courseSettings.awase[2] = activity.courseSettings.toothType;
        activity.courseSettings.awase[3] = activity.courseSettings.toothType;

        // タッチされた部位に当てる値
        int value = 4;

        // Touched segments get 4 when toothType is 3 or 4, and 3 otherwise. For example, toothType
        // 1 gives 3, and toothType 3 gives 4.
        if (3 != activity.courseSettings.toothType && 4 != activity.courseSettings.toothType) {
            value = 3;
        }

        // Fills the six segments of each jaw: touched segments get value, the rest get toothType.
        // Indices 0 and 3 also set awase[0] (upper) or awase[2] (lower), and indices 2 and 5 set
        // awase[1] or awase[3]; indices 1 and 4 change only the line arrays. For example, with
        // toothType 2 and upper index 3 touched, upperLine[3] becomes 3 and awase[0] becomes 3.
        for (int i = 0; i < 6; i++) {
            if (true == activity.courseSettings.upperLineTouched[i]) {
                activity.courseSettings.upperLine[i] = value;

                if (0 == i || 3 == i) {
                    activity.courseSettings.awase[0] = value;
                } else if (2 == i || 5 == i) {
                    activity.courseSettings.awase[1] = value;
                }
            } else {
                activity.courseSettings.upperLine[i] = activity.courseSettings.toothType;
            }

            if (true == activity.courseSettings.lowerLineTouched[i]) {
                activity.courseSettings.lowerLine[i] = value;

                if (0 == i || 3 == i) {
                    activity.courseSettings.awase[2] = value;
                } else if (2 == i || 5 == i) {
                    activity.courseSettings.awase[3] = value;
                }
            } else {
                activity.courseSettings.lowerLine[i] = activity.courseSettings.toothType;
            }
        }

        // Runs only after both line arrays are fully filled.
        activity.courseSettings.countTouched();

        Intent intent = new Intent(activity, CourseDetailActivity.class);
        // The extra value 1 tells CourseDetailActivity which screen opened it.
        intent.putExtra("calledActivity", 1);

        activity.startActivityForResult(intent, 1);

        // Dismissed before finish, so the dialog is not left attached to a finishing activity.
        if (null != activity.loadingDialog && activity.loadingDialog.isShowing()) {
            activity.loadingDialog.dismiss();
        }

        // イベント送信
        AnalyticsTracker metrics = AnalyticsTracker.getInstance(activity.getApplicationContext());
        metrics.logEvent("CREATE_CUSTOM_COURSE", "COURSE_CREATE");

        // Removes this screen from the back stack once the detail screen has been started.
        activity.finish();
    }

    /**
     * コース設定を行う画面で表示させるダイアログ
     *
     * @param activity 呼び出し元のActivityのインスタンス
     * @param text ダイアログの内容
     * @param secondsForPattern パターンの手順の時間
     * @param secondsForPoint ポイントの手順の時間
     * @return ダイアログ
     */
    public static androidx.appcompat.app.AlertDialog showConfirmDialog(CourseCreateActivity activity, String text, int secondsForPattern, int secondsForPoint) {
        // Builds the dialog but does not show it; the caller calls show(). The format string
        // receives the total, the pattern time and the point time in that order. For example, 180
        // and 90 give "4 分 30 秒", "3 分" and "1 分 30 秒".
        View dialogLayout = null;
        Button btnPositive = null;
        Button btnNegative = null;
        Button btnClose = null;
        TextView txtDialogMessage;
        androidx.appcompat.app.AlertDialog.Builder builder;
        androidx.appcompat.app.AlertDialog alert;

        // 指定された秒数を読みやすい文字列にする
        String message = String.format(text, activity.formatDuration(secondsForPattern + secondsForPoint), activity.formatDuration(secondsForPattern), activity.formatDuration(secondsForPoint));

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);
        // ポジティブボタン
        btnPositive = (Button) dialogLayout.findViewById(R.id.btn_positive);
        // ネガティブボタン
        btnNegative = (Button) dialogLayout.findViewById(R.id.btn_negative);
        // クローズボタン
        btnClose = (Button) dialogLayout.findViewById(R.id.btn_close);
        txtDialogMessage = (TextView) dialogLayout.findViewById(R.id.txt_dialog_message);
        // Formatting happens before HTML parsing, so the string resource may contain markup around
        // its placeholders.
        txtDialogMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));

        btnPositive.setVisibility(View.VISIBLE);
        btnNegative.setVisibility(View.VISIBLE);
        // 表示しない
        btnClose.setVisibility(View.GONE);

        builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setView(dialogLayout);
        // 戻るボタンでのイベント呼び出しを無効にする
        builder.setCancelable(false);
        // Created before the listeners are attached, because both listeners hold the built dialog.
        alert = builder.create();

        // コース作成を続行するボタンが呼び出されたときの処理
        btnPositive.setOnClickListener(new CourseCreateDialogConfirmListener(activity, alert));

        // ダイアログを閉じるだけのボタン
        btnNegative.setOnClickListener(new DialogDismissClickListener(alert));

        return alert;
    }

    /**
     * Writes to preferences only when the type changes. The stored pointType differs from
     * brushType: 1 stores 2, 0 stores 0, 2 stores 1. Point mode assigns the snapshot arrays
     * themselves, so later writes through upperTeeth also change the snapshots. None sets 14 zeros
     * per jaw, and extra fine marks the first three upper entries.
     */
    public final void selectPointBrushType(int brushType) {
        if (pointBrushType != brushType) {
            ApplicationCustom.prefs.edit().putInt("lastPointBrushType", brushType).apply();
            pointBrushType = brushType;
        }

        switch (brushType) {
            case 1:
                // ポイント
                this.extraFineMask.setVisibility(View.INVISIBLE);
                this.pointMask.setVisibility(View.VISIBLE);
                this.noneMask.setVisibility(View.INVISIBLE);
                this.courseSettings.pointType = 2;
                this.courseSettings.upperTeeth = this.courseSettings.upperTeethSnapshot;
                this.courseSettings.lowerTeeth = this.courseSettings.lowerTeethSnapshot;

                break;

            case 0:
                // なし
                this.extraFineMask.setVisibility(View.INVISIBLE);
                this.pointMask.setVisibility(View.INVISIBLE);
                this.noneMask.setVisibility(View.VISIBLE);
                this.courseSettings.pointType = 0;
                this.courseSettings.upperTeeth = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                this.courseSettings.lowerTeeth = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                break;

            case 2:
                // 極細
                this.extraFineMask.setVisibility(View.VISIBLE);
                this.pointMask.setVisibility(View.INVISIBLE);
                this.noneMask.setVisibility(View.INVISIBLE);
                this.courseSettings.pointType = 1;
                this.courseSettings.upperTeeth = new int[]{1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                this.courseSettings.lowerTeeth = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
                break;

            default:
                break;
        }
    }

    /**
     * ラジオボタン選択時の処理
     */
    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        // Time radios set targetTime to 1 to 3, and dirt radios set pointCount: strong 0, normal
        // 1, weak 2, rather weak 3. saveCourseAndProceed later maps these, so strong ends up as
        // toothType 1.
        switch (checkedId) {
            case R.id.radio_Strong:
                // 汚れ強
                this.courseSettings.pointCount = 0;
                break;

            case R.id.radio_3min:
                // 3分
                this.courseSettings.targetTime = 2;
                break;

            case R.id.radio_2min:
                // 2分
                this.courseSettings.targetTime = 1;
                break;

            case R.id.radio_4min:
                // 4分
                this.courseSettings.targetTime = 3;
                break;

            case R.id.radio_RatherWeak:
                // 汚れやや弱
                this.courseSettings.pointCount = 3;
                break;

            case R.id.radio_Normal:
                // 汚れ中
                this.courseSettings.pointCount = 1;
                break;

            case R.id.radio_Weak:
                // 汚れ弱
                this.courseSettings.pointCount = 2;
                break;

            default:
                break;
        }

        return;

    }



    /**
     * getHitRect gives the scroll view's bounds, and getLocalVisibleRect then overwrites
     * scrollBounds with the visible part of Q3. When Q3 is fully visible and the animation is
     * pending, the animation plays once. When it is only partly visible, the image stays if the
     * animation is pending and the canvases show if it is not. When Q3 is off screen, nothing
     * changes.
     */
    @Override
    public final void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        final Rect scrollBounds = new Rect();
        this.scrollView.getHitRect(scrollBounds);

        if (this.layoutQ3.getLocalVisibleRect(scrollBounds)) {
            final Handler handler = new Handler(Looper.getMainLooper());

            if (this.layoutQ3.getLocalVisibleRect(scrollBounds) && scrollBounds.height() >= this.layoutQ3.getHeight()) {
                if (true == this.showAnimation) {
                    // アニメーションを表示する
                    this.animationImage.setVisibility(View.VISIBLE);
                    this.upperCanvas.setVisibility(View.GONE);
                    this.lowerCanvas.setVisibility(View.GONE);

                    // The background check keeps repeated scroll events from restarting the
                    // animation or posting more callbacks while Q3 stays in view.
                    if (this.animationImage.getBackground() != this.toothAnimation) {
                    this.animationImage.setBackground(this.toothAnimation);

                    // アニメーション開始
                    this.toothAnimation.setVisible(true, true);
                    this.toothAnimation.start();
                    // Waits 1000 ms, the same as four frames of 250 ms, then clears the flag so
                    // later scrolls show the canvases directly.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showAnimation = false;
                            animationImage.setVisibility(View.GONE);
                            upperCanvas.setVisibility(View.VISIBLE);
                            lowerCanvas.setVisibility(View.VISIBLE);
                        }
                    }, 1000);
                    }
                } else {
                    animationImage.setVisibility(View.GONE);
                    this.upperCanvas.setVisibility(View.VISIBLE);
                    this.lowerCanvas.setVisibility(View.VISIBLE);
                }
            } else {
                if (true == this.showAnimation) {
                    // アニメーションを表示する
                    this.animationImage.setVisibility(View.VISIBLE);
                    this.upperCanvas.setVisibility(View.GONE);
                    this.lowerCanvas.setVisibility(View.GONE);
                } else {
                    animationImage.setVisibility(View.GONE);
                    this.upperCanvas.setVisibility(View.VISIBLE);
                    this.lowerCanvas.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Splits the seconds into minutes and remainder. For example, 270 gives "4 分 30 秒", 180 gives
     * "3 分", and 45 gives "45 秒"; zero gives "0 秒".
     */
    public final String formatDuration(int seconds) {
        int minutes;

        minutes = seconds / 60;
        int extraSeconds = seconds % 60;

        if (0 < minutes && 0 < extraSeconds) {
            return String.format(Locale.getDefault(), "%d 分 %d 秒", minutes, extraSeconds);
        } else if (0 < minutes) {
            return String.format(Locale.getDefault(), "%d 分", minutes);
        } else {
            return String.format(Locale.getDefault(), "%d 秒", extraSeconds);
        }
    }
}
