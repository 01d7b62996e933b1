/*
 * Shows a follow-up suggestion after a post-brushing question. The answer number and the current
 * course name come in through the launching Intent. onCreate uses them to pick a weaker or
 * stronger neighbouring course and builds the guidance text from string resources. The yes button
 * then routes by the same answer number. Answers 1 and 2 step along the fixed order W clean,
 * normal, soft, sensitive, while answers 3 and 4 show a shared description. onResume only reports
 * a screen view.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import base.BaseActivity;
import analytics.AnalyticsTracker;

public class CustomCourseGuidanceActivity extends BaseActivity {
    public TextView guidanceText;
    /**
     * Answer number from the question screen. It is 0 when the extra is absent, which matches no
     * branch below and leaves the text empty.
     */
    public int selectedNum = 0;
    public String courseName = "";
    public String modeName = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_course_guidance);

        Intent intent = getIntent();
        selectedNum = intent.getIntExtra("afterBrushingQuestionSelectedNum", 0);
        courseName = intent.getStringExtra("afterBrushingQuestionCourseName");

        // テキスト
        guidanceText = findViewById(R.id.custom_course_guidance_text);
        String text = "";
        // Answer 1 moves one step toward the gentler end of the order; for example, a current
        // course of normal yields soft. An unrecognised name falls back to soft.
        if(selectedNum == 1) {
            if(courseName.equals(this.getString(R.string.labelModeWClean))){
                modeName = this.getString(R.string.labelModeNormal);
            }else if(courseName.equals(this.getString(R.string.labelModeNormal))){
                modeName = this.getString(R.string.labelModeSoft);
            }else if(courseName.equals(this.getString(R.string.labelModeSoft))){
                modeName = this.getString(R.string.labelModeSensitive);
            }else if(courseName.equals(this.getString(R.string.labelModeSensitive))){
                //これより弱いコースの候補がないので空にする
                modeName = "";
            }else{
                //何かしらの原因でコースの名前が分からないときはソフトを表示させる
                modeName = this.getString(R.string.labelModeSoft);
            }
            // An empty modeName means there is no gentler course to step to, so a fixed
            // description replaces the composed sentence.
            if(!modeName.equals("")) {
                // The composed sentence is Text3, then the "weak" word, then the target course
                // name, then Text4, all taken from resources.
                text = this.getString(R.string.afterBrushingQuestionText3);
                text += this.getString(R.string.afterBrushingQuestionWeak);
                text += modeName + this.getString(R.string.afterBrushingQuestionText4);
            }else{
                text = this.getString(R.string.textCourseGuidanceDesc2);
            }

        }else if(selectedNum == 2){
            if(courseName.equals(this.getString(R.string.labelModeWClean))){
                //これより強いコースの候補がないので空にする
                modeName = "";
            }else if(courseName.equals(this.getString(R.string.labelModeNormal))){
                modeName = this.getString(R.string.labelModeWClean);
            }else if(courseName.equals(this.getString(R.string.labelModeSoft))){
                modeName = this.getString(R.string.labelModeNormal);
            }else if(courseName.equals(this.getString(R.string.labelModeSensitive))){
                modeName = this.getString(R.string.labelModeSoft);
            }else{
                //何かしらの原因でコースの名前が分からないときはWクリーンを表示させる
                modeName = this.getString(R.string.labelModeWClean);
            }
            if(!modeName.equals("")) {
                text = this.getString(R.string.afterBrushingQuestionText3);
                text += this.getString(R.string.afterBrushingQuestionStrong);
                text += modeName + this.getString(R.string.afterBrushingQuestionText4);
            }else{
                text = this.getString(R.string.textCourseGuidanceDesc1);
            }

        }else if(selectedNum == 3 || selectedNum == 4){
            text = this.getString(R.string.textCourseGuidanceDesc1);
        }
        guidanceText.setText(text);

        // ボタン
        Button yesBtn = findViewById(R.id.custom_course_guidance_yes);
        Button noBtn = findViewById(R.id.custom_course_guidance_no);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent nextIntent = null;
                // Answers 1 and 2 go to the course description screen, and answers 3 and 4 go to
                // course creation. Any other value starts nothing, and the screen closes in every
                // case.
                if(selectedNum == 1 || selectedNum == 2){
                    nextIntent = new Intent(CustomCourseGuidanceActivity.this, CourseDescription4Activity.class);
                }else if(selectedNum == 3 || selectedNum == 4) {
                    nextIntent = new Intent(CustomCourseGuidanceActivity.this, CourseCreateActivity.class);
                }
                if(nextIntent != null){
                    startActivity(nextIntent);
                }
                finish();
            }
        });
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getApplicationContext());
        analyticsTracker.trackScreen(this, this.getClass().getSimpleName(), null);
    }
}
