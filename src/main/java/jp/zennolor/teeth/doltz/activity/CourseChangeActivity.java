/*
 * Hosts the screen that edits one of three stored brushing courses, chosen by the "boxIndex"
 * extra. onCreate copies the chosen draft course into currentCourse, adjusts it for default or
 * custom courses, binds it to the brush-mode checkboxes, the point-info switch and the auto-stop
 * spinner, then snapshots it into savedCourse. Listeners and the results returned from the detail
 * and brushing-sequence screens keep changing currentCourse in place. confirmSaveAndExit, reached
 * through back, either writes currentCourse back into its draft slot or, for custom courses,
 * compares it with savedCourse and asks before leaving.
 */
package jp.zennolor.teeth.doltz.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import analytics.AnalyticsTracker;

import base.BaseActivity;

import com.panasonic.oraldoltz.R;

import app.course.BrushingCourse;
import app.course.SoundSettingsManager;

import app.input.FileNameInputFilter;

import app.listeners.CourseChangeCloseListener;
import app.listeners.CourseChangeConfirmListener2;
import app.listeners.CourseChangeEditorListener;
import app.listeners.CourseChangeRetryListener;
import app.listeners.CourseNameClickListener;
import app.listeners.CourseNameTextWatcher;

import app.course2.TeethState;

import java.util.Arrays;
import java.util.List;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class CourseChangeActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Marks "not set": the section and side in updateLabelFromCode, and the auto-stop index when
     * no case applies.
     */
    public static final int NO_VALUE = 0;
    /**
     * Slot key "1", "2" or "3" from the intent. It picks the draft slot in onCreate and
     * saveCourseToSlot, and it must be non-null because it is used in String switches.
     */
    public String boxIndex;
    public CheckBox mode1Check;
    public TextView courseBrushingSequenceText;
    public CheckBox periodontalTotalCareCheck;
    public Spinner autoStopSpinner;
    public Switch brushingPointInfoSwitch;
    public ImageView courseChangeInfoButton;
    public ImageView brushingSequenceInfoButton;
    /**
     * Name passed in the intent. isDefaultCourse tests this value, not currentCourse.courseName,
     * so renaming the course from the spinner does not change whether it counts as a default
     * course.
     */
    public String courseName;
    public SoundSettingsManager courseStore = null;       // コースの情報を保持するクラスのインスタンス.
    /**
     * Working copy made from a draft slot in onCreate. Every listener edits this object, and it
     * only reaches the store when saveCourseToSlot assigns it.
     */
    public BrushingCourse currentCourse = null;
    /**
     * Second copy of currentCourse, taken at the end of onCreate after all setup adjustments.
     * confirmSaveAndExit compares against it to detect edits.
     */
    public BrushingCourse savedCourse = null;        // 編集前のコース
    public View brushingPointInfoText;
    /**
     * Built once in onStart, and dismissed in onStop, onActivityResult and confirmSaveAndExit.
     */
    public AlertDialog loadingDialog = null;
    public List<String> defaultCourseList = null;
    public CheckBox toothSurfaceTotalCareCheck;
    public CheckBox toothSurfaceCleanWhiteCheck;
    public ImageView courseChangeNumImage;
    /**
     * Spinner position for auto-stop. Default courses take it from the course-list lookup in
     * onCreate, and custom courses take it from brushingTime minus one.
     */
    public int autoStopIndex = -1;
    public String selectedName = null;
    public TextView mode1Text;
    public androidx.appcompat.app.AlertDialog pendingDialog = null;
    public boolean fromCourseCreate = false;
    /**
     * Display text for the brushing-sequence row, built from a location string followed by a
     * surface string.
     */
    public String courseLabel;

    /**
     *コース名の入力ダイアログを表示する.
     *
     * @param context コンテキスト
     *@param originalName 入力フィールドの初期値. nullの場合は初期値なし.
     */
    public static void showEditNameDialog(final CourseChangeActivity context, String originalName) {
        // A null inflater means no dialog is shown and the method returns without effect.
        final LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflator != null) {
            final View dialogView = inflator.inflate(R.layout.alert_dialog_with_edittext_layout, null);
            final Button btnPositive = (Button) dialogView.findViewById(R.id.btn_positive);   // 決定ボタン
            TextView dialogMessage = (TextView) dialogView.findViewById(R.id.txt_dialog_message);

            // 入力項目の生成.
            final EditText edit = (EditText) dialogView.findViewById(R.id.edit_content);
            // Input is capped at 8 characters and also passed through FileNameInputFilter, because
            // the name later forms part of a file name.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8), new FileNameInputFilter()});
            edit.setOnEditorActionListener(new CourseChangeEditorListener(context));
            // The watcher is attached before the initial text is set, so it also sees originalName
            // and can update the positive button from it.
            edit.addTextChangedListener(new CourseNameTextWatcher(context, edit, btnPositive));
            if (null != originalName) {
                edit.setText(originalName);
            }

            // テキストの設定.
            dialogMessage.setText(context.getString(R.string.labelConfirmDialogMessageSameName));
            btnPositive.setText(R.string.btnSend);   // 送信

            // ダイアログの組み立て.
            final ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.AlertDialogCustom);
            // The dialog is cancelable, so back or an outside tap closes it without the positive
            // listener running.
            final AlertDialog dialog = new AlertDialog.Builder(wrapper)
                    .setView(dialogView)
                    .setCancelable(true).create();

            // ボタンリスナーの設定.
            btnPositive.setOnClickListener(new CourseNameClickListener(context, edit, dialog));

            dialog.show(); //ダイアログを表示
        }
    }

    /**
     * Exit path for back. Default courses are saved and returned immediately. Custom courses
     * finish silently only when nothing changed, and otherwise show a keep-or-discard dialog whose
     * buttons decide what happens next.
     */
    public final void confirmSaveAndExit() {
        if (null != this.loadingDialog
                && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }

        // 標準コースでない場合は設定が変更されているかのチェックを行う
        if (!isDefaultCourse()) {
            // The arrays are compared only after BrushingCourse.equals reports a match, so the
            // stroke data inside modeSource is checked too. This needs modeSource to be non-null
            // on both copies.
            if (this.currentCourse.equals(this.savedCourse)) {
                boolean isEquals = true;
                TeethState saved = savedCourse.modeSource;
                int[] sUpper = saved.upperLine;
                int[] sLower = saved.lowerLine;
                int[] sAwase = saved.awase;
                TeethState current = currentCourse.modeSource;
                int[] cUpper = current.upperLine;
                int[] cLower = current.lowerLine;
                int[] cAwase = current.awase;
                // Precondition: upperLine and lowerLine hold at least 6 entries and awase at least
                // 4. Only these leading entries take part in the comparison.
                for (int i = 0; i < 6; i++) {
                    if (sUpper[i] != cUpper[i] || sLower[i] != cLower[i]) {
                        isEquals = false;
                        break;
                    }
                }
                if (isEquals) {
                    for (int i = 0; i < 4; i++) {
                        if (sAwase[i] != cAwase[i]) {
                            isEquals = false;
                            break;
                        }
                    }
                }
                // 変更されていない場合はそのままActivityを終了する
                if (isEquals) {
                    // Nulls out both copies before finish so that nothing later can write the
                    // untouched course back.
                    this.currentCourse.modeSource = null;
                    this.currentCourse = null;
                    this.savedCourse.modeSource = null;
                    this.savedCourse = null;
                    finish();
                    return;
                }
            }
            // 変更されている場合はダイアログを表示
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            if (inflater != null) {
                View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
                Button btnPositive = (Button) dialogView.findViewById(R.id.btn_positive);   // 決定ボタン
                Button btnNegative = (Button) dialogView.findViewById(R.id.btn_negative);   // キャンセルボタン
                TextView textDialogMessage = (TextView) dialogView.findViewById(R.id.txt_dialog_message);    //ダイアログのメッセージ

                textDialogMessage.setText(getString(R.string.textDialogSaveConfirm));
                ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.AlertDialogCustom);
                AlertDialog dialog = new AlertDialog.Builder(wrapper)
                        .setView(dialogView)
                        .setCancelable(false)
                        .create();

                btnPositive.setOnClickListener(new CourseChangeConfirmListener2(this, dialog));
                btnNegative.setOnClickListener(new CourseChangeCloseListener(this));

                dialog.show();
            }
            // Returns without finishing; the dialog's listeners take over saving and closing.
            return;
        }

        // コースを保存
        saveCourseToSlot();
        Intent intent = new Intent();
        intent.putExtra("boxIndex", this.boxIndex);
        // Result code 2 with the slot key tells the caller which slot was updated.
        setResult(2, intent);
        this.finish();

    }

    //場所と箇所から表示名と磨き順コードを設定
    public final void updateLabelFromCourse() {
        int BrushSectionSelected = currentCourse.sequencePosition;//場所
        int BrushSideSelected = currentCourse.sequenceSide;//箇所

        {
            // A position outside 1..4 leaves courseLabel as it was before the side text is
            // appended to it.
            switch (BrushSectionSelected) {
                case /*左上歯*/1:
                    this.courseLabel = getString(R.string.left_upper);
                    break;
                case /*右上歯*/2:
                    this.courseLabel = getString(R.string.right_upper);
                    break;
                case /*左下歯*/3:
                    this.courseLabel = getString(R.string.left_lower);
                    break;
                case /*右下歯*/4:
                    this.courseLabel = getString(R.string.right_lower);
                    break;
                default:
                    break;
            }

            switch (BrushSideSelected) {
                case /*頬*/1:
                    this.courseLabel += getString(R.string.cheek_side);
                    break;
                case /*噛む面*/2:
                    this.courseLabel += getString(R.string.bite_side);
                    break;
                case /*舌側*/3:
                    this.courseLabel += getString(R.string.tongue_side);
                    break;
            }
        }


        //磨く順番決定
        if (BrushSectionSelected == 1 && BrushSideSelected == 1) {
            //左上磨き頬側
            currentCourse.brushingSequence = 1;

        } else if (BrushSectionSelected == 1 && BrushSideSelected == 2) {
            //左上磨き咬合面
            currentCourse.brushingSequence = 2;

        } else if (BrushSectionSelected == 1 && BrushSideSelected == 3) {
            //左上磨き舌側
            currentCourse.brushingSequence = 3;

        } else if (BrushSectionSelected == 3 && BrushSideSelected == 1) {
            //左下磨き頬側
            currentCourse.brushingSequence = 4;

        } else if (BrushSectionSelected == 3 && BrushSideSelected == 2) {
            //左下磨き咬合面
            currentCourse.brushingSequence = 5;

        } else if (BrushSectionSelected == 3 && BrushSideSelected == 3) {
            //左下磨き舌側
            currentCourse.brushingSequence = 6;

        } else if (BrushSectionSelected == 2 && BrushSideSelected == 1) {
            //右上磨き頬側
            currentCourse.brushingSequence = 7;

        } else if (BrushSectionSelected == 2 && BrushSideSelected == 2) {
            //右上磨き咬合面
            currentCourse.brushingSequence = 8;

        } else if (BrushSectionSelected == 2 && BrushSideSelected == 3) {
            //右上磨き舌側
            currentCourse.brushingSequence = 9;

        } else if (BrushSectionSelected == 4 && BrushSideSelected == 1) {
            //右下磨き頬側
            currentCourse.brushingSequence = 10;

        } else if (BrushSectionSelected == 4 && BrushSideSelected == 2) {
            //右下磨き咬合面
            currentCourse.brushingSequence = 11;

        } else if (BrushSectionSelected == 4 && BrushSideSelected == 3) {
            //右下磨き舌側
            currentCourse.brushingSequence = 12;

        }
    }

    //磨き順コードから場所と箇所、表示名を設定
    public final void updateLabelFromCode() {
        int code = -1;
        int brushSectionSelected/*場所*/ = NO_VALUE;
        int brushSideSelected/*箇所*/ = NO_VALUE;

        // If the read throws, for example because modeSource is null, the code falls back to 1,
        // which is upper left cheek.
        try {
            code = this.currentCourse.modeSource.brushingSequence;
        } catch (Exception e) {
            e.printStackTrace();
            brushSectionSelected = 1;// 1左上歯
            brushSideSelected = 1;// 1頬,2噛み合わせ,3舌
            code = 1;
        }

        // A code outside 1..12 matches no case. Position and side are then stored as NO_VALUE,
        // courseLabel is left unchanged, and the code is stored as read.
        switch (code) {
            case 1:// 左上歯と頬
                brushSectionSelected = 1;// 1左上歯
                brushSideSelected = 1;// 1頬,2噛み合わせ,3舌
                this.courseLabel = this.getString(R.string.left_upper) + this.getString(R.string.cheek_side);
                break;
            case 2:// 左上歯と噛み合わせ
                brushSectionSelected = 1;
                brushSideSelected = 2;
                this.courseLabel = this.getString(R.string.left_upper) + this.getString(R.string.bite_side);
                break;
            case 3:// 左上歯と舌
                brushSectionSelected = 1;
                brushSideSelected = 3;
                this.courseLabel = this.getString(R.string.left_upper) + this.getString(R.string.tongue_side);
                break;
            case 4:// 左下歯と頬
                brushSectionSelected = 3;// 3左下歯
                brushSideSelected = 1;// 頬
                this.courseLabel = this.getString(R.string.left_lower) + this.getString(R.string.cheek_side);
                break;
            case 5:// 左下歯と噛み合わせ
                brushSectionSelected = 3;
                brushSideSelected = 2;
                this.courseLabel = this.getString(R.string.left_lower) + this.getString(R.string.bite_side);
                break;
            case 6:// 左下歯と舌
                brushSectionSelected = 3;
                brushSideSelected = 3;
                this.courseLabel = this.getString(R.string.left_lower) + this.getString(R.string.tongue_side);
                break;
            case 7:// 右上歯と頬
                brushSectionSelected = 2;// 2右上歯
                brushSideSelected = 1;// 頬
                this.courseLabel = this.getString(R.string.right_upper) + this.getString(R.string.cheek_side);
                break;
            case 8:// 右上歯と噛み合わせ
                brushSectionSelected = 2;
                brushSideSelected = 2;
                this.courseLabel = this.getString(R.string.right_upper) + this.getString(R.string.bite_side);
                break;
            case 9:// 右上歯と舌
                brushSectionSelected = 2;
                brushSideSelected = 3;
                this.courseLabel = this.getString(R.string.right_upper) + this.getString(R.string.tongue_side);
                break;
            case 10:// 右下歯と頬
                brushSectionSelected = 4;// 4右下歯
                brushSideSelected = 1;// 頬
                this.courseLabel = this.getString(R.string.right_lower) + this.getString(R.string.cheek_side);
                break;
            case 11:// 右下歯と噛み合わせ
                brushSectionSelected = 4;
                brushSideSelected = 2;
                this.courseLabel = this.getString(R.string.right_lower) + this.getString(R.string.bite_side);
                break;
            case 12:// 右下歯と舌
                brushSectionSelected = 4;
                brushSideSelected = 3;
                this.courseLabel = this.getString(R.string.right_lower) + this.getString(R.string.tongue_side);
                break;
        }

        this.currentCourse.brushingSequence = code;
        this.currentCourse.sequencePosition = brushSectionSelected;
        this.currentCourse.sequenceSide = brushSideSelected;
    }

    /**
     * Stores the working copy in the draft slot named by boxIndex. It does nothing when there is
     * no course or when the slot key is not "1", "2" or "3".
     */
    public final void saveCourseToSlot() {
        if (this.currentCourse == null)
            return;

        switch (this.boxIndex) {
            case "1":
                this.courseStore.draftCourse1 = this.currentCourse;
                break;
            case "2":
                this.courseStore.draftCourse2 = this.currentCourse;
                break;
            case "3":
                this.courseStore.draftCourse3 = this.currentCourse;
                break;
        }
    }



    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (null != this.loadingDialog
                && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
        switch (requestCode) {
            // Request 1 is the brushing-sequence screen started from brushingSequenceInfoButton.
            // Request 2, the course detail screen, only closes the loading dialog here.
            case 1: {// 磨き順の詳細 result
                //コードからコースに変換
                if (this.currentCourse.defaultModeNum == 6) {//派生コース
                    updateLabelFromCode();
                } else {//標準コース
                    updateLabelFromCourse();
                }
                this.courseBrushingSequenceText.setText(this.courseLabel);
                break;
            }
        }
    }

    // Title: チェックボックス押下時のリスナー
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // onCreate registers only the point-info switch for this callback; the four brush
        // checkboxes go through onClick. The brushType values are 0 for mode 1, 3 for gum total
        // care, 2 for tooth-surface total care and 1 for clean white.
        switch (buttonView.getId()) {
            case R.id.button1000:
                if (isChecked) {
                    this.setBrushMode(true, false);
                    this.currentCourse.brushType = 0;
                    if (null != this.currentCourse.modeSource) {
                        this.currentCourse.modeSource.mode = 0;
                    }
                } else {
                    this.mode1Check.setChecked(false);
                }
                break;
            case R.id.periodontal_total_care_brush:
                if (isChecked) {
                    this.setBrushMode(true, true);
                    this.currentCourse.brushType = 3;
                    if (null != this.currentCourse.modeSource) {
                        this.currentCourse.modeSource.mode = 3;
                    }

                } else {
                    this.periodontalTotalCareCheck.setChecked(false);
                }
                break;
            case R.id.tooth_surface_total_care_brush:
                if (isChecked) {
                    this.setBrushMode(false, true);
                    this.currentCourse.brushType = 2;
                    if (null != this.currentCourse.modeSource) {
                        this.currentCourse.modeSource.mode = 2;
                    }
                } else {
                    this.toothSurfaceTotalCareCheck.setChecked(false);
                }
                break;
            case R.id.tooth_surface_clean_white_brush:
                if (isChecked) {
                    this.setBrushMode(false, false);
                    this.currentCourse.brushType = 1;
                    if (null != this.currentCourse.modeSource) {
                        this.currentCourse.modeSource.mode = 1;
                    }
                } else {
                    this.toothSurfaceCleanWhiteCheck.setChecked(false);
                }
                break;
            // Turning point info on sets pointType 2 and enables the thirty-second timer, and
            // turning it off sets pointType 1. Both stay unchanged when modeSource is null; only
            // brushingPointInfo is always updated.
            case R.id.switch_brushing_point_info:
                if (isChecked) {
                    this.currentCourse.brushingPointInfo = true;
                    if (null != this.currentCourse.modeSource) {
                        this.currentCourse.modeSource.pointType = 2;
                        this.currentCourse.thirtySecTimer = true;
                    }
                } else {
                    this.currentCourse.brushingPointInfo = false;
                    if (null != this.currentCourse.modeSource) {
                        this.currentCourse.modeSource.pointType = 1;
                        this.currentCourse.thirtySecTimer = false;
                    }
                }
                break;
        }
        if (this.currentCourse.brushType != this.savedCourse.brushType) {
        }
    }


    @Override
    public void onClick(View view) {
        //ブラシモードの変更
        switch (view.getId()) {
            case R.id.button1000:
                setBrushMode(true, false);
                currentCourse.brushType = 0;
                if (null != currentCourse.modeSource) {
                    currentCourse.modeSource.mode = 0;
                }
                break;
            case R.id.periodontal_total_care_brush:
                setBrushMode(true, true);
                currentCourse.brushType = 3;
                if (null != currentCourse.modeSource) {
                    currentCourse.modeSource.mode = 3;
                }
                break;
            case R.id.tooth_surface_total_care_brush:
                setBrushMode(false, true);
                currentCourse.brushType = 2;
                if (null != currentCourse.modeSource) {
                    currentCourse.modeSource.mode = 2;
                }
                break;
            case R.id.tooth_surface_clean_white_brush:
                setBrushMode(false, false);
                currentCourse.brushType = 1;
                if (null != currentCourse.modeSource) {
                    currentCourse.modeSource.mode = 1;
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_change);

        // フィールドの初期化.
        Intent intent = this.getIntent();

        // Must be "1", "2" or "3" for a course to load. Any other non-null value leaves
        // currentCourse null.
        this.boxIndex = intent.getStringExtra("boxIndex");

        //コース名
        this.courseName = intent.getStringExtra("courseName");
        this.courseStore = SoundSettingsManager.getInstance(this.getApplicationContext());
        this.fromCourseCreate = intent.getBooleanExtra("fromCourseCreate", false);

        switch (this.boxIndex) {
            case "1":
                // copyWithModes gives an independent copy, so edits on this screen leave the draft
                // slot alone until saveCourseToSlot.
                this.currentCourse = this.courseStore.draftCourse1.copyWithModes(this.getApplicationContext());
                break;
            case "2":
                this.currentCourse = this.courseStore.draftCourse2.copyWithModes(this.getApplicationContext());
                break;
            case "3":
                this.currentCourse = this.courseStore.draftCourse3.copyWithModes(this.getApplicationContext());
                break;
        }

        // editingCourse refers to the same object being edited, so every change made on this screen
        // is visible through it.
        this.courseStore.editingCourse = this.currentCourse;
        this.findViewById(R.id.card_course);
        this.findViewById(R.id.course_brushing_sequence);


        this.courseChangeInfoButton = (ImageView) this.findViewById(R.id.course_change_info);
        this.brushingSequenceInfoButton = (ImageView) this.findViewById(R.id.brushing_sequence_info);
        this.mode1Text = (TextView) this.findViewById(R.id.mode1_text);
        this.courseChangeNumImage = (ImageView) this.findViewById(R.id.course_change_num);
        this.autoStopSpinner = (Spinner) this.findViewById(R.id.card_spinner_auto_stop);
        this.courseBrushingSequenceText = (TextView) this.findViewById(R.id.course_brushing_sequence_text);
        this.periodontalTotalCareCheck = (CheckBox) this.findViewById(R.id.periodontal_total_care_brush);
        this.mode1Check = (CheckBox) this.findViewById(R.id.button1000);
        this.toothSurfaceTotalCareCheck = (CheckBox) this.findViewById(R.id.tooth_surface_total_care_brush);
        this.toothSurfaceCleanWhiteCheck = (CheckBox) this.findViewById(R.id.tooth_surface_clean_white_brush);
        this.brushingPointInfoText = this.findViewById(R.id.brushing_point_info_text);
        this.brushingPointInfoSwitch = (Switch) this.findViewById(R.id.switch_brushing_point_info);
        // The back button sits inside the header widget, so it is looked up from that view.
        ImageView courseChangeRetry = (ImageView) ((HeaderWidget) this.findViewById(R.id.course_change_header)).findViewById(R.id.btn_back);

        // Title: ヘッダに戻るボタンが押されたときのリスナー.
        courseChangeRetry.setOnClickListener(new CourseChangeRetryListener(this));


        AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("TRANS_MODE_COURSE_SETTING", "");

        // Must be set before any isDefaultCourse call, which comes later in this method.
        this.defaultCourseList = Arrays.asList(this.getResources().getStringArray(R.array.defaultCourseList));


        // Title: 詳細情報ボタンが押された場合の処理.
        this.courseChangeInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is made unclickable so a second tap cannot start another screen;
                // onResume makes it clickable again on return.
                CourseChangeActivity.this.courseChangeInfoButton.setClickable(false);
                Intent courseDetail = new Intent(CourseChangeActivity.this, CourseDetailActivity.class);
                courseDetail.putExtra("Customize Course Extra", CourseChangeActivity.this.courseName);
                courseDetail.putExtra("boxIndex", CourseChangeActivity.this.boxIndex);
                CourseChangeActivity.this.startActivityForResult(courseDetail, 2);
            }
        });

        // Title: 磨き順ボタンが押された場合の処理.
        this.brushingSequenceInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CourseChangeActivity.this.brushingSequenceInfoButton.setClickable(false);
                Intent brushingSequence = new Intent(CourseChangeActivity.this, BrushingSequenceActivity.class);
                brushingSequence.putExtra("Mode Brushing Sequence Extra", CourseChangeActivity.this.boxIndex);
                CourseChangeActivity.this.startActivityForResult(brushingSequence, 1);
            }
        });

        // Title: 自動停止用スピナー用アダプタの生成
        String[] spinnerItem = null;
        // 標準コースの場合
        if (this.isDefaultCourse()) {
            spinnerItem = this.getResources().getStringArray(R.array.defaultAutoStopSpinnerItem);
            int countX = 0;
            String courseNameFromDefault = this.currentCourse.courseName;
            String[] defaultCourses = this.getResources().getStringArray(R.array.defaultCourseList);

            // 一致するコースの位置 (見つからない場合は配列の長さ)
            for (String defaultCourse : defaultCourses) {
                if (defaultCourse.contains(courseNameFromDefault)) {
                    break;
                }
                countX++;
            }
            // Positions are grouped by index: 1, 5, 9, 13 and 17 give 1; 2, 6, 10, 14 and 18 give
            // 2; 3, 7, 11, 15, 19 and 20 give 3; anything else gives 0. For example, index 10
            // gives 2.
            switch (countX) {
                case 1:
                case 9:
                case 17:
                case 5:
                case 13: {
                    this.autoStopIndex = 1;
                    break;
                }
                case 2:
                case 10:
                case 18:
                case 6:
                case 14: {
                    this.autoStopIndex = 2;
                    break;
                }
                case 3:
                case 7:
                case 11:
                case 19:
                case 15:
                case 20:
                    this.autoStopIndex = 3;
                    break;
                default: {
                    this.autoStopIndex = NO_VALUE;
                    break;
                }
            }
            // For default courses, brushingTime equals the spinner position.
            this.currentCourse.brushingTime = this.autoStopIndex;
            // In gum-care mode only mode 1 is usable. The other three boxes and their labels are
            // unchecked, disabled and dimmed to 30% opacity.
            if (this.currentCourse.isWGumCareMode(this.getApplicationContext())) {
                // 歯茎ケアモードの場合はモード1のみ選択可能にする
                this.periodontalTotalCareCheck.setChecked(false);
                this.periodontalTotalCareCheck.setEnabled(false);
                this.mode1Check.setChecked(true);
                this.toothSurfaceTotalCareCheck.setChecked(false);
                this.toothSurfaceTotalCareCheck.setEnabled(false);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
                this.toothSurfaceCleanWhiteCheck.setEnabled(false);
                this.periodontalTotalCareCheck.setAlpha(0.3f);
                this.toothSurfaceTotalCareCheck.setAlpha(0.3f);
                this.toothSurfaceCleanWhiteCheck.setAlpha(0.3f);
                ((TextView) this.findViewById(R.id.course_switching_mode1)).setAlpha(0.3f);
                ((TextView) this.findViewById(R.id.course_switching_mode2)).setAlpha(0.3f);
                ((TextView) this.findViewById(R.id.tooth_surface_course_switching_mode1)).setAlpha(0.3f);
                this.currentCourse.brushType = 0;
                if (null != this.currentCourse.modeSource) {
                    this.currentCourse.modeSource.mode = 0;
                }
                // A biting-surface start is reset to upper left cheek, which is code 1.
                if (this.currentCourse.sequenceSide == 2) {
                    this.currentCourse.brushingSequence = 1;
                    this.currentCourse.sequencePosition = 1;
                    this.currentCourse.sequenceSide = 1;
                }
            } else {
                this.syncBrushChecks(this.currentCourse.brushType);
            }
            this.brushingPointInfoText.setAlpha(0.3f);
            this.brushingPointInfoSwitch.setChecked(false);
            this.brushingPointInfoSwitch.setAlpha(0.3f);
            this.brushingPointInfoSwitch.setEnabled(false);
        }
        // 標準コースでない場合
        else {
            // Custom courses prefer the modeSource target time over the course's own brushingTime.
            // The spinner position is one less, so a target time of 3 selects position 2.
            spinnerItem = this.getResources().getStringArray(R.array.customAutoStopSpinnerItem);
            TeethState cModeSource = this.currentCourse.modeSource;
            int brushingTime = cModeSource != null ? cModeSource.targetTime : this.currentCourse.brushingTime;
            this.autoStopIndex = brushingTime - 1;
            if(null == cModeSource)
            {
                cModeSource = new TeethState();
            }
            if (cModeSource.pointType == 2) {
                ((Switch) this.findViewById(R.id.switch_brushing_point_info)).setChecked(true);
            } else {
                this.brushingPointInfoSwitch.setChecked(false);
            }
            this.syncBrushChecks(this.currentCourse.brushType);

            this.brushingPointInfoText.setAlpha(1f);
            this.brushingPointInfoSwitch.setAlpha(1f);
            this.brushingPointInfoSwitch.setEnabled(true);

            // A course without a modeSource gets the fresh empty state, and brushingTime is set to
            // autoStopIndex + 1, which is the value it was read from.
            if (null == this.currentCourse.modeSource) {
                this.currentCourse.modeSource = cModeSource;
                this.currentCourse.brushingTime = this.autoStopIndex + 1;
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, spinnerItem);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.autoStopSpinner.setAdapter(arrayAdapter);
        // setSelection runs before the listener below is attached.
        this.autoStopSpinner.setSelection(this.autoStopIndex);
        this.autoStopSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // スピナーの項目の配列を取得
                String[] spinnerItem2 = CourseChangeActivity.this.getResources().getStringArray(R.array.defaultAutoStopSpinnerItem);
                // スピナーで選択した項目に応じて処理
                String selectedItem = CourseChangeActivity.this.autoStopSpinner.getSelectedItem().toString();
                // Analytics 計測
                AnalyticsTracker.getInstance(CourseChangeActivity.this.getApplicationContext()).logEvent("TRANS_MODE_COURSE_SETTING_TIME", "");
                // The selected text is matched against the default spinner texts at positions 0..3
                // to set brushingTime and targetTime to the same 0..3. Text that matches none
                // leaves them unchanged.
                if (selectedItem.equals(spinnerItem2[0])) {
                    CourseChangeActivity.this.currentCourse.brushingTime = 0;
                    TeethState currentCourseSource = CourseChangeActivity.this.currentCourse.modeSource;
                    if (null != currentCourseSource) {
                        currentCourseSource.targetTime = 0;
                    }
                    CourseChangeActivity.this.autoStopIndex = NO_VALUE;
                } else if (selectedItem.equals(spinnerItem2[1])) {
                    CourseChangeActivity.this.currentCourse.brushingTime = 1;
                    CourseChangeActivity.this.autoStopIndex = 1;
                    TeethState currentCourseSource2 = CourseChangeActivity.this.currentCourse.modeSource;
                    if (null != currentCourseSource2) {
                        currentCourseSource2.targetTime = 1;
                    }
                } else if (selectedItem.equals(spinnerItem2[2])) {
                    CourseChangeActivity.this.currentCourse.brushingTime = 2;
                    CourseChangeActivity.this.autoStopIndex = 2;
                    TeethState currentCourseSource3 = CourseChangeActivity.this.currentCourse.modeSource;
                    if (null != currentCourseSource3) {
                        currentCourseSource3.targetTime = 2;
                    }
                } else if (selectedItem.equals(spinnerItem2[3])) {
                    CourseChangeActivity.this.currentCourse.brushingTime = 3;
                    CourseChangeActivity.this.autoStopIndex = 3;
                    TeethState currentCourseSource4 = CourseChangeActivity.this.currentCourse.modeSource;
                    if (null != currentCourseSource4) {
                        currentCourseSource4.targetTime = 3;
                    }
                }
                // 標準コースの場合,コース名を更新
                if (CourseChangeActivity.this.isDefaultCourse()) {
                    // スピナーが動いたときにコースの名前に時間を付与する.
                    if (CourseChangeActivity.this.currentCourse.isWCleanMode(CourseChangeActivity.this.getApplicationContext())) {
                        BrushingCourse brushingCourse = CourseChangeActivity.this.currentCourse;
                        brushingCourse.courseName = CourseChangeActivity.this.getString(R.string.labelModeWClean) + " " + selectedItem;
                    } else if (CourseChangeActivity.this.currentCourse.isNormalMode(CourseChangeActivity.this.getApplicationContext())) {
                        BrushingCourse brushingCourse2 = CourseChangeActivity.this.currentCourse;
                        brushingCourse2.courseName = CourseChangeActivity.this.getString(R.string.labelModeNormal) + " " + selectedItem;
                    } else if (CourseChangeActivity.this.currentCourse.isSoftMode(CourseChangeActivity.this.getApplicationContext())) {
                        BrushingCourse brushingCourse3 = CourseChangeActivity.this.currentCourse;
                        brushingCourse3.courseName = CourseChangeActivity.this.getString(R.string.labelModeSoft) + " " + selectedItem;
                    } else if (CourseChangeActivity.this.currentCourse.isSensitiveMode(CourseChangeActivity.this.getApplicationContext())) {
                        BrushingCourse brushingCourse4 = CourseChangeActivity.this.currentCourse;
                        brushingCourse4.courseName = CourseChangeActivity.this.getString(R.string.labelModeSensitive) + " " + selectedItem;
                    } else if (CourseChangeActivity.this.currentCourse.isWGumCareMode(CourseChangeActivity.this.getApplicationContext())) {
                        BrushingCourse brushingCourse5 = CourseChangeActivity.this.currentCourse;
                        brushingCourse5.courseName = CourseChangeActivity.this.getString(R.string.labelModeWGamCare) + " " + selectedItem;
                    }
                    // 自動停止ありの場合はjsonからコース情報を読み込む
                    if (CourseChangeActivity.this.autoStopIndex != 0) {
                        TeethState modeSource = CourseChangeActivity.this.currentCourse.modeSource;
                        if (modeSource == null) {
                            modeSource = new TeethState();
                            TeethState.appContext = CourseChangeActivity.this.getApplicationContext();
                        }
                        modeSource.fileName = CourseChangeActivity.this.currentCourse.courseName;
                        modeSource.load(CourseChangeActivity.this.currentCourse.courseName + ".json");
                        CourseChangeActivity.this.currentCourse.modeSource = modeSource;
                        CourseChangeActivity.this.currentCourse.defaultModeNum = 6;
                    }
                    // 自動停止なしの場合
                    else {
                        // With no auto-stop, the course recomputes its own defaultModeNum instead
                        // of using the loaded file.
                        CourseChangeActivity.this.currentCourse.updateDefaultModeNum(CourseChangeActivity.this.getApplicationContext());
                    }
                }
                // 自作コースの場合
                else {
                    // Custom courses shift the stored index down by one and clamp it at 0;
                    // brushingTime keeps the value set above.
                    CourseChangeActivity.this.autoStopIndex--;
                    if (CourseChangeActivity.this.autoStopIndex < 0)
                        CourseChangeActivity.this.autoStopIndex = 0;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // Title: チェックボックス押下時のリスナー設定.
        this.periodontalTotalCareCheck.setOnClickListener(this);
        // Checkboxes use click listeners, so programmatic setChecked calls from setBrushMode and
        // syncBrushChecks do not call back into onClick.
        this.mode1Check.setOnClickListener(this);
        this.toothSurfaceTotalCareCheck.setOnClickListener(this);
        this.toothSurfaceCleanWhiteCheck.setOnClickListener(this);
        this.brushingPointInfoSwitch.setOnCheckedChangeListener(this);

        if (this.boxIndex.equals("1")) {
            // Each slot shows its own number image; an unknown slot key sets no image.
            this.courseChangeNumImage.setImageDrawable(this.getDrawable(R.drawable.ic_course_0_list));
        } else if (this.boxIndex.equals("2")) {
            this.courseChangeNumImage.setImageDrawable(this.getDrawable(R.drawable.ic_course_1_list));
        } else {
            if (this.boxIndex.equals("3")) {
                this.courseChangeNumImage.setImageDrawable(this.getDrawable(R.drawable.ic_course_2_list));
            }
        }

        // コース名の設定.
        this.mode1Text.setText(this.courseName);
        // Same choice as in onActivityResult: derived courses read the sequence code and the
        // others build it from position and side.
        if (this.currentCourse.defaultModeNum == 6) {
            updateLabelFromCode();//派生
        } else {
            //標準
            updateLabelFromCourse();
        }
        this.courseBrushingSequenceText.setText(this.courseLabel);

        // Only custom courses offer the course detail screen.
        this.courseChangeInfoButton.setVisibility(isDefaultCourse() ? View.INVISIBLE : View.VISIBLE);

        //バックアップコース
        isDefaultCourse();
        // Taken last so that every setup adjustment above is part of the baseline, and only user
        // edits make confirmSaveAndExit ask before leaving.
        this.savedCourse = this.currentCourse.copyWithModes(this.getApplicationContext());

    }

    public final boolean isDefaultCourse() {

        // True when the intent's course name is one of the names in the defaultCourseList
        // resource.
        return this.defaultCourseList.contains(this.courseName);
    }

    // Title: ブラシモードのチェック状態を変更する.
    public final void setBrushMode(boolean isMode1, boolean isCare) {
        // Exactly one box ends checked: (true, false) checks mode 1, (true, true) gum total care,
        // (false, true) tooth-surface total care and (false, false) clean white.
        if (true == isMode1) {
            // 歯茎ケアのモードの変更.
            if (true == isCare) {
                // 歯茎ケア おまかせモード
                this.mode1Check.setChecked(false);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
                this.toothSurfaceTotalCareCheck.setChecked(false);
                this.periodontalTotalCareCheck.setChecked(true);
            } else {
                // モード1
                this.periodontalTotalCareCheck.setChecked(false);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
                this.toothSurfaceTotalCareCheck.setChecked(false);
                this.mode1Check.setChecked(true);
            }

        } else {
            // 歯面ケアのモードの変更
            this.periodontalTotalCareCheck.setChecked(false);
            this.mode1Check.setChecked(false);
            if (true == isCare) {
                // 歯面ケア おまかせモード
                this.toothSurfaceTotalCareCheck.setChecked(true);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
            } else {
                // 歯面ケア ホワイトモード
                this.toothSurfaceCleanWhiteCheck.setChecked(true);
                this.toothSurfaceTotalCareCheck.setChecked(false);
            }
        }
    }

    public final void syncBrushChecks(int brushMode) {
        // Mirrors a brushType onto the checkboxes. Any value other than 0, 1 or 3 checks
        // tooth-surface total care, the same as 2.
        switch (brushMode) {
            case 0:// モード1
                this.periodontalTotalCareCheck.setChecked(false);
                this.mode1Check.setChecked(true);
                this.toothSurfaceTotalCareCheck.setChecked(false);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
                break;
            case 3:// 歯茎ケア, おまかせモード
                this.periodontalTotalCareCheck.setChecked(true);
                this.mode1Check.setChecked(false);
                this.toothSurfaceTotalCareCheck.setChecked(false);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
                break;
            case 1:// 歯面ケア, ホワイトモード
            {
                this.toothSurfaceTotalCareCheck.setChecked(false);
                this.toothSurfaceCleanWhiteCheck.setChecked(true);
                this.periodontalTotalCareCheck.setChecked(false);
                this.mode1Check.setChecked(false);
                break;
            }
            case 2:// 歯面ケア, おまかせモード
            default: {
                this.toothSurfaceTotalCareCheck.setChecked(true);
                this.toothSurfaceCleanWhiteCheck.setChecked(false);
                this.periodontalTotalCareCheck.setChecked(false);
                this.mode1Check.setChecked(false);
                break;
            }
        }
    }



    @Override
    public final void onBackPressed() {
        // 「戻る」キーが押された際にコース設定画面を終了する.
        this.confirmSaveAndExit();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reports this screen by its class name on every resume.
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
        // Re-enables the info buttons that their click handlers disabled before starting another
        // screen.
        this.courseChangeInfoButton.setClickable(true);
        this.brushingSequenceInfoButton.setClickable(true);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The dialog is created only once and reused across later starts.
        if (this.loadingDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View view = inflater.inflate(R.layout.dialog_loading, null);
            final TextView progressText = (TextView) view.findViewById(R.id.progressBar);
            progressText.setText(R.string.course_change_dialog);
            builder.setView(view);
            loadingDialog = builder.create();
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Closes a showing loading dialog when the screen leaves view, so it is not left open
        // behind another screen.
        if (this.loadingDialog != null
                && this.loadingDialog.isShowing()) {
            this.loadingDialog.dismiss();
        }
    }
}
