/*
 * Shows the upper and lower tooth diagrams for a course and lets the user tap regions to assign
 * the mode chosen in four mutually exclusive check boxes. onCreate wires the views, and the create
 * button appears only when the caller passed calledActivity 1. On the first onStart the shared
 * teethState is loaded, either from the TeethState singleton or from SoundSettingsManager's
 * editing course. applyCourseToCanvases then redraws both canvases on a worker thread behind a
 * loading dialog. Each tap converts the touch point to percentages, maps it to a named line
 * through teethState.setPointValue, and redraws that part of the canvas from the returned value.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;
import app.course.SoundSettingsManager;
import app.course2.TeethState;
import app.input.FileNameInputFilter;
import app.listeners.CourseDetailEditorListener;
import app.listeners.CourseDetailSaveListener;
import app.listeners.CourseNameTextWatcher;
import app.listeners.DialogBaseActivity;
import app.listeners.SendClickListener;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class CourseDetailActivity extends DialogBaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static final int DEFAULT_INDEX = 0;

    public TextView courseDetailText = null;

    /**
     * Stays null until the first onStart; the two touch listeners and the background render all
     * read and update this one instance.
     */
    public TeethState teethState = null;
    public ToothTypeBitmapCanvas upperCanvas = null;
    public ToothTypeBitmapCanvas lowerCanvas = null;


    // mode : (1=)WClean, (2=)Normal, (3=)Soft, (4=)Sensitive
    public int selectedMode = 2;
    /**
     * These four boxes behave as one radio group through onCheckedChanged, which keeps
     * selectedMode in step with whichever box is checked.
     */
    public CheckBox wCleanCheck = null;
    public CheckBox normalCheck = null;
    public CheckBox softCheck = null;
    public CheckBox sensitiveCheck = null;

    public Button createButton = null;
    public String courseName = null;
    /**
     * Taken from the intent extra, defaulting to 0; only 1 selects the create flow, and every
     * other value hides the create controls and edits the course held by SoundSettingsManager.
     */
    public int calledActivity = 0;
    /**
     * Makes onStart load the state and redraw only once per instance rather than on every return
     * to the foreground.
     */
    public boolean firstStart = true;

    /**
     * Set only in the non-create branch of onStart, so it stays null in the create flow.
     */
    public SoundSettingsManager soundSettings = null;

    public AlertDialog dialog = null;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_detail);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        HeaderWidget header = (HeaderWidget) findViewById(R.id.course_detail_header);
        ImageView closeButton = (ImageView) header.findViewById(R.id.btn_back);

        closeButton.setOnClickListener(new CourseDetailSaveListener(CourseDetailActivity.this));

        calledActivity = getIntent().getIntExtra("calledActivity", 0);

        upperCanvas = (ToothTypeBitmapCanvas) findViewById(R.id.view_bitmap_upper_result);
        upperCanvas.setPackageName(getPackageName());
        upperCanvas.setUpperPosition(true);
        upperCanvas.setIsForResult(true);

        lowerCanvas = (ToothTypeBitmapCanvas) findViewById(R.id.view_bitmap_lower_result);
        lowerCanvas.setPackageName(getPackageName());
        lowerCanvas.setUpperPosition(false);
        lowerCanvas.setIsForResult(true);

        wCleanCheck = (CheckBox) findViewById(R.id.btn_WClean);
        wCleanCheck.setOnCheckedChangeListener(this);
        normalCheck = (CheckBox) findViewById(R.id.btn_Normal);
        normalCheck.setOnCheckedChangeListener(this);
        softCheck = (CheckBox) findViewById(R.id.btn_Soft);
        softCheck.setOnCheckedChangeListener(this);
        sensitiveCheck = (CheckBox) findViewById(R.id.btn_Sensitive);
        sensitiveCheck.setOnCheckedChangeListener(this);
        // The check-change listeners are attached above, so this call runs onCheckedChanged and
        // sets selectedMode to 1, replacing the field's initial 2.
        wCleanCheck.setChecked(true);

        createButton = (Button) findViewById(R.id.btn_Create);
        courseDetailText = (TextView) findViewById(R.id.txt_CourseDetail);

        // In the create flow the button opens the naming dialog with an empty field; otherwise the
        // button and its explanatory text are removed from the layout.
        if (calledActivity == 1) {
            createButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showNameDialog(CourseDetailActivity.this, null);
                }

            });
        } else {
            createButton.setVisibility(View.GONE);
            courseDetailText.setVisibility(View.GONE);

        }


        // タッチ位置を幅・高さに対する割合(%)に変換して領域を判定
        upperCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates become whole percentages of the view size. For example, a
                // touch at (100, 300) on a 400x500 view gives x=25 and y=60.
                final int width = upperCanvas.getMeasuredWidth();
                final int height = upperCanvas.getMeasuredHeight();
                final int x = (int) (event.getX() / width  * 100f);
                final int y = (int) (event.getY() / height * 100f);

                // 上顎
                int result = -1;

                // The ranges overlap, and the first matching branch wins because x and y are
                // truncated integers. For example, x=29, y=60 falls in both the UFL and UBL ranges
                // and is stored as UFL. Likewise 29.5 < x effectively means x >= 30.
                if      (18 <= x && x <= 29 && 42 <= y && y <= 93)
                {
                    result = teethState.setPointValue("line_UFL", selectedMode);
                }
                else if (29.5 < x && x < 70 && 20.5 <= y && y <= 43.5)
                {
                    result = teethState.setPointValue("line_UFC", selectedMode);
                }
                else if (71 <= x && x <= 82 && 42 <= y && y <= 93)
                {
                    result = teethState.setPointValue("line_UFR", selectedMode);
                }
                else if (29 <= x && x <= 39.5 && 53 <= y && y <= 94)
                {
                    result = teethState.setPointValue("line_UBL", selectedMode);
                }
                else if (36 <= x && x <= 66 && 43.5 <= y && y <= 57.5)
                {
                    result = teethState.setPointValue("line_UBC", selectedMode);
                }
                else if (61 <= x && x <= 71.5 && 53 <= y && y <= 94)
                {
                    result = teethState.setPointValue("line_UBR", selectedMode);
                }
                else
                {
                    result = -1;
                }

                // A negative value means no region was hit or setPointValue returned a negative
                // result, and nothing is redrawn. Returning false reports the event as not
                // consumed, so the view's own touch handling still runs.
                if (result < 0)
                {
                    return false;
                }

                if (0 <= result)
                {
                    // result in [0, 2, 3, 5]
                    if (0 == result || 2 == result || 3 == result || 5 == result)
                    {
                        // For results 0, 2, 3 and 5, updateAwase also computes a height that
                        // drives the upper mask. Mask index 1 is used for 2 or 5 and 0 for 0 or 3;
                        // for example, result 3 selects mask 0.
                        boolean isOK = false;
                        final int airHeight = teethState.updateAwase(true, result);
                        upperCanvas.applyResultPart(result, selectedMode, false);

                        isOK = (2 == result || 5 == result);

                        // マスクレイヤーの変更
                        upperCanvas.applyMaskLayers(isOK ? 1 : 0, airHeight);
                    }
                    else
                    {
                        // Any other non-negative result only redraws the part, with the last flag
                        // set to true, and leaves the mask layers unchanged.
                        upperCanvas.applyResultPart(result, selectedMode, true);
                    }
                }

                return false;
            }
        });

        lowerCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int width = lowerCanvas.getMeasuredWidth();
                final int height = lowerCanvas.getMeasuredHeight();
                final int x = (int) (event.getX() / width  * 100f);
                final int y = (int) (event.getY() / height * 100f);

                // 下顎
                int result = -1;

                // Same percentage scheme as the upper jaw, with first-match-wins ordering. For
                // example, x=39, y=47 lies in both the LBL and LBC ranges and is stored as LBL.
                if      (18 <= x && x <= 28.5 && 5 <= y && y <= 62)         // LFL
                {
                    result = teethState.setPointValue("line_LFL", selectedMode);
                }
                else if (28 < x && x < 72.5 && 62.5 <= y && y <= 81.5)      // LFC
                {
                    result = teethState.setPointValue("line_LFC", selectedMode);
                }
                else if (72 <= x && x <= 82.1 && 5 <= y && y <= 62)         // LFR
                {
                    result = teethState.setPointValue("line_LFR", selectedMode);
                }
                else if (29 <= x && x <= 40.1 && 6 <= y && y <= 47.5)       // LBL
                {
                    result = teethState.setPointValue("line_LBL", selectedMode);
                }
                else if (37.5 <= x && x <= 62.0 && 46 <= y && y <= 62)      // LBC
                {
                    result = teethState.setPointValue("line_LBC", selectedMode);
                }
                else if (61.5 <= x && x <= 72 && 6 <= y && y <= 47.5)       // LBR
                {
                    result = teethState.setPointValue("line_LBR", selectedMode);
                }
                else
                {
                    result = -1;
                }

                if (result < 0)
                {
                    return false;
                }

                if (0 <= result)
                {
                    // result in [0, 2, 3, 5]
                    if (0 == result || 2 == result || 3 == result || 5 == result)
                    {
                        // The lower mask index differs from the upper one: results 0 or 3 choose
                        // index 2, and 2 or 5 choose index 3. For example, result 5 gives mask 3.
                        final int airHeight = teethState.updateAwase(false, result);
                        lowerCanvas.applyResultPart(result, selectedMode, false);
                        // マスクレイヤーの変更

                        final int index = (0 == result || 3 == result) ? 2 : ((2 == result || 5 == result) ? 3 : 0);
                        lowerCanvas.applyMaskLayers(index, airHeight);
                    }
                    else
                    {
                        lowerCanvas.applyResultPart(result, selectedMode, true);
                    }
                }

                return false;
            }
        });

        // Logged once per creation, unlike the screen tracking in onResume, which runs on every
        // resume.
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        tracker.logEvent("TRANS_CUSTOM_COURSE_COMP", "");
    }


    @Override
    public final void onStart() {
        super.onStart();

        if (firstStart) {
            firstStart = false;

            if (calledActivity == 1) {
                // The create flow works on the shared TeethState singleton instead of a course
                // being edited.
                this.teethState = TeethState.getInstance(getApplicationContext());

            } else {
                // 前Activityからデータを受け取る
                Intent intent = getIntent();
                String boxIndex = intent.getStringExtra("boxIndex");
                String customCourseName = intent.getStringExtra("Customize Course Extra");

                soundSettings = SoundSettingsManager.getInstance(getApplicationContext());
                // Edits the mode source of the course currently held by SoundSettingsManager. If
                // that source is null, a fresh TeethState is used so the render below has a state
                // to draw.
                teethState = soundSettings.editingCourse.modeSource;

                if (teethState == null) {
                    teethState = new TeethState();
                }

            }

            applyCourseToCanvases();
        }
    }

    /**
     * Shows the loading dialog, then applies teethState to both canvases off the UI thread while
     * they are suppressed. Suppression is lifted only when the dialog is dismissed, through the
     * listener registered here.
     */
    public final void applyCourseToCanvases() {
        showLoadingDialog(R.string.course_change_dialog);
        // The listener must be attached before the worker starts so that any dismissal re-enables
        // drawing on both canvases.
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                upperCanvas.setSuppressed(false);
                lowerCanvas.setSuppressed(false);
            }
        });

        new Thread(new Runnable() {

            @Override
            public void run() {
                upperCanvas.setSuppressed(true);
                lowerCanvas.setSuppressed(true);

                // A failure in either applyResult is logged rather than thrown, and the finally
                // block still closes the dialog so the screen does not stay blocked.
                try {
                    upperCanvas.applyResult(teethState);
                    lowerCanvas.applyResult(teethState);
                } catch (Exception e) {
                    Log.e("CourseDetailActivity", "Failed to apply course result", e);
                } finally {
                    // The dismissal is posted to the UI thread because the dialog belongs to it;
                    // the worker thread only marks it for closing.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            scheduleLoadingDismiss();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Maps modes 1 to 4 to the letters A to D. For example, mode 3 returns "C"; 0 and any other
     * value return an empty string.
     */
    public static String modeLabel(CourseDetailActivity activity, final int mode) {
        switch (mode) {
            case 4:
                return "D";

            case 3:
                return "C";

            case 2:
                return "B";

            case 1:
                return "A";

            case 0:
                return "";

            default:
                return "";
        }
    }

    /**
     * Builds the naming dialog from a custom layout. If the inflater service is unavailable,
     * nothing is shown. The dialog is held only in a local variable, not in the activity's dialog
     * field.
     */
    public static void showNameDialog(CourseDetailActivity activity, String text) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
            AlertDialog.Builder builder = new AlertDialog.Builder(ctw);

            View view = inflater.inflate(R.layout.alert_dialog_with_edittext_layout, null);
            Button pos  = (Button)   view.findViewById(R.id.btn_positive);
            TextView ttl  = (TextView) view.findViewById(R.id.txt_dialog_message);
            final EditText edt = (EditText) view.findViewById(R.id.edit_content);
            // Input is capped at 8 characters and also passed through FileNameInputFilter; the
            // filters run in array order.
            edt.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(8),
                    new FileNameInputFilter()
            });
            edt.setOnEditorActionListener(new CourseDetailEditorListener(activity));
            edt.addTextChangedListener(new CourseNameTextWatcher(activity, edt, pos));

            // A non-null text pre-fills the field; null leaves it empty.
            if (text != null) edt.setText(text);

            ttl.setText(R.string.labelConfirmDialogMessageSameName);
            pos.setText(R.string.btnSend);

            // カスタムレイアウトの設定
            builder.setView(view);
            builder.setCancelable(true);
            // The dialog is created before the send button's listener is set because
            // SendClickListener receives the dialog instance.
            AlertDialog dialog = builder.create();

            pos.setOnClickListener(new SendClickListener(activity, edt, dialog));
            dialog.show();

        }
    }

    /**
     * Makes the four boxes act as a radio group. Checking one sets its mode and unchecks the other
     * three. Unchecking the only checked box re-checks it, so one box always stays selected. For
     * example, checking Soft unchecks WClean, and the nested callback for WClean finds Soft
     * checked, so it does nothing.
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        switch (id) {
            case R.id.btn_WClean:
                if (isChecked) {
                    selectedMode = 1;
                    normalCheck.setChecked(false);
                    softCheck.setChecked(false);
                    sensitiveCheck.setChecked(false);
                } else if (!normalCheck.isChecked() && !softCheck.isChecked() && !sensitiveCheck.isChecked()) {
                    selectedMode = 1;
                    wCleanCheck.setChecked(true);
                }
                break;

            case R.id.btn_Normal:
                if (isChecked) {
                    selectedMode = 2;
                    wCleanCheck.setChecked(false);
                    softCheck.setChecked(false);
                    sensitiveCheck.setChecked(false);
                } else if (!wCleanCheck.isChecked() && !softCheck.isChecked() && !sensitiveCheck.isChecked()) {
                    selectedMode = 2;
                    normalCheck.setChecked(true);
                }
                break;

            case R.id.btn_Soft:
                if (isChecked) {
                    selectedMode = 3;
                    wCleanCheck.setChecked(false);
                    normalCheck.setChecked(false);
                    sensitiveCheck.setChecked(false);
                } else if (!wCleanCheck.isChecked() && !normalCheck.isChecked() && !sensitiveCheck.isChecked()) {
                    selectedMode = 3;
                    softCheck.setChecked(true);
                }
                break;

            case R.id.btn_Sensitive:
                if (isChecked) {
                    selectedMode = 4;
                    wCleanCheck.setChecked(false);
                    normalCheck.setChecked(false);
                    softCheck.setChecked(false);
                } else if (!wCleanCheck.isChecked() && !normalCheck.isChecked() && !softCheck.isChecked()) {
                    selectedMode = 4;
                    sensitiveCheck.setChecked(true);
                }
                break;

        }
    }

    /**
     * Reports a screen view on every resume, not just on creation.
     */
    @Override
    public final void onResume() {
        super.onResume();

        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        tracker.trackScreen(this, getClass().getSimpleName(), null);
    }
}
