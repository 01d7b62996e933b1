/*
 * After a brushing session, asks the user to pick one of five answers about the course just used.
 * onCreate takes the lock state from the application object to choose a course from
 * SoundSettingsManager. It shows that course's image and name and dims the answers that do not
 * apply to its mode. onCheckedChanged makes the five checkboxes behave as a single-choice group
 * and activates the next button. The button either saves a flag (fifth answer) or opens
 * CustomCourseGuidanceActivity with the chosen number and course name, and then closes this screen
 * in both cases.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.panasonic.oraldoltz.R;

import base.BaseActivity;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import util.PreferenceUtils;

public class AfterBrushingQuestionActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{

    public ImageView courseImage;
    public TextView courseNameText;
    public CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5;
    public CardView card1, card2, card3, card4;
    public Button nextButton;

    /**
     * Copied from ApplicationCustom in onCreate: 1, 2 and 3 select the W clean, normal and soft
     * courses. Any other value leaves course null.
     */
    public int lockState = 0; //ロック状態
    /**
     * While this is null, the name and option-disabling block is skipped, so the course name text
     * keeps whatever the layout sets.
     */
    public BrushingCourse course = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_brushing_question);
        ImageView btn_back = ((HeaderWidget) findViewById(R.id.after_brushing_header)).findViewById(R.id.btn_back);

        courseImage = findViewById(R.id.after_brushing_num);
        courseNameText = findViewById(R.id.after_brushing_course);
        checkBox1 = findViewById(R.id.after_brushing_checkbox1);
        checkBox2 = findViewById(R.id.after_brushing_checkbox2);
        checkBox3 = findViewById(R.id.after_brushing_checkbox3);
        checkBox4 = findViewById(R.id.after_brushing_checkbox4);
        checkBox5 = findViewById(R.id.after_brushing_checkbox5);
        nextButton = findViewById(R.id.after_brushing_next);
        card1 = findViewById(R.id.after_brushing_card1);
        card2 = findViewById(R.id.after_brushing_card2);
        card3 = findViewById(R.id.after_brushing_card3);
        card4 = findViewById(R.id.after_brushing_card4);
        CardView card5 = findViewById(R.id.after_brushing_card5);

        // アプリケーションからロック状態を取得
        ApplicationCustom app = (ApplicationCustom) getApplication();
        lockState = app.lockState;
        SoundSettingsManager soundManager = SoundSettingsManager.getInstance(getApplicationContext());
        // There is no default branch, so an unmatched lock state leaves both the image and the
        // course unset.
        switch (lockState){
            case 1:
                course = soundManager.modeWClean;
                courseImage.setImageResource(R.drawable.ic_course_0_card_selected);
                break;
            case 2:
                course = soundManager.modeNormal;
                courseImage.setImageResource(R.drawable.ic_course_1_card_selected);
                break;
            case 3:
                course = soundManager.modeSoft;
                courseImage.setImageResource(R.drawable.ic_course_2_card_selected);
                break;
        }
        // モード名の表示
        if (course != null) {
            // The mode is tested on the course object itself, and the first match wins. For
            // example, a W clean course gets its label and has answers 2 and 4 dimmed. A sensitive
            // course has answers 1 and 3 dimmed.
            if (course.isWCleanMode(getApplicationContext())) {
                courseNameText.setText(getString(R.string.labelModeWClean));
                disableOption(card2, checkBox2);
                disableOption(card4, checkBox4);
            }
            else if (course.isNormalMode(getApplicationContext())) {
                courseNameText.setText(R.string.labelModeNormal);
            }
            else if (course.isSoftMode(getApplicationContext())) {
                courseNameText.setText(R.string.labelModeSoft);
            } else if (course.isSensitiveMode(getApplicationContext())) {
                courseNameText.setText(R.string.labelModeSensitive);
                disableOption(card1, checkBox1);
                disableOption(card3, checkBox3);
            } else {
                courseNameText.setText(course.courseName);
            }
            // カスタムモード番号が6の場合、1,2を無効化
            if(course.customModeNum == 6){
                disableOption(card1, checkBox1);
                disableOption(card2, checkBox2);
            }
        }

        //チェックボックスにリスナーを設定
        checkBox1.setOnCheckedChangeListener(this);
        checkBox2.setOnCheckedChangeListener(this);
        checkBox3.setOnCheckedChangeListener(this);
        checkBox4.setOnCheckedChangeListener(this);
        checkBox5.setOnCheckedChangeListener(this);

        // 「次へ」ボタンをタッチしたときの処理
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The chain takes the first checked box in order 1 to 5. onCheckedChanged keeps at
                // most one box checked, so that box is the only one. If none were checked, num
                // would stay 0 and be sent on as 0.
                int num = 0;
                if (checkBox1.isChecked()) {
                    num = 1;
                } else if (checkBox2.isChecked()) {
                    num = 2;
                } else if (checkBox3.isChecked()) {
                    num = 3;
                } else if (checkBox4.isChecked()) {
                    num = 4;
                } else if (checkBox5.isChecked()) {
                    num = 5;
                }

                // The fifth answer only saves isJustRightSelected = true and opens no other
                // screen.
                if (num == 5) { //5番目が選択された場合は保存のみ
                    PreferenceUtils.putBoolean(ApplicationCustom.prefs, "isJustRightSelected", true);
                } else {
                    // Answers 1 to 4 go to the guidance screen along with the course name exactly
                    // as displayed here.
                    Intent intent = new Intent(AfterBrushingQuestionActivity.this, CustomCourseGuidanceActivity.class);
                    intent.putExtra("afterBrushingQuestionSelectedNum", num)
                            .putExtra("afterBrushingQuestionCourseName", courseNameText.getText().toString());
                    startActivity(intent);
                }
                // The screen finishes in both branches, so going back does not return to this
                // question.
                finish();
            }
        });

        // チェックボックスが選択されるまで「次へ」ボタンを非活性にする
        nextButton.setClickable(false);
        nextButton.setAlpha(0.3F);
    }

    /**
     * Dims the card, disables it, and makes the checkbox untappable. The checkbox's checked state
     * is left as it is.
     */
    public final void disableOption(CardView card, CheckBox checkBox) {
        card.setAlpha(0.3F);
        card.setEnabled(false);
        checkBox.setClickable(false);
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Checking a box makes it unclickable, so a second tap cannot clear it, and unchecks all
        // the others. Each setChecked(false) on a box that was checked fires this listener again
        // with b false, which makes that box clickable again. For example, with box 2 checked,
        // tapping box 3 locks box 3 and unchecks box 2. The nested callback then re-enables box 2.
        switch (compoundButton.getId()){
            case R.id.after_brushing_checkbox1:
                if(b){
                    nextButton.setText(R.string.btnNext);
                    checkBox1.setClickable(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                }else{
                    checkBox1.setClickable(true);
                }
                break;
            case R.id.after_brushing_checkbox2:
                if(b){
                    nextButton.setText(R.string.btnNext);
                    checkBox2.setClickable(false);
                    checkBox1.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                }else{
                    checkBox2.setClickable(true);
                }
                break;
            case R.id.after_brushing_checkbox3:
                if(b){
                    nextButton.setText(R.string.btnNext);
                    checkBox3.setClickable(false);
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox4.setChecked(false);
                    checkBox5.setChecked(false);
                }else{
                    checkBox3.setClickable(true);
                }
                break;
            case R.id.after_brushing_checkbox4:
                if(b){
                    nextButton.setText(R.string.btnNext);
                    checkBox4.setClickable(false);
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox5.setChecked(false);
                }else{
                    checkBox4.setClickable(true);
                }
                break;
            case R.id.after_brushing_checkbox5:
                if(b){
                    // The fifth answer closes back to the main screen instead of moving on, so the
                    // button label changes to say that.
                    nextButton.setTextSize(18);
                    nextButton.setText(R.string.btnCloseToMain);
                    checkBox5.setClickable(false);
                    checkBox1.setChecked(false);
                    checkBox2.setChecked(false);
                    checkBox3.setChecked(false);
                    checkBox4.setChecked(false);
                }else{
                    checkBox5.setClickable(true);
                }
                break;
        }
        // This runs on every change, including the nested uncheck callbacks, so the first check
        // activates the button.
        nextButton.setAlpha(1.0F);
        nextButton.setClickable(true);
    }
}
