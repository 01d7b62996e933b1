/*
 * Lets the user mark single upper and lower teeth with a brush type on two tooth-diagram canvases
 * and stores each mark in the shared TeethState. A radio group sets the current brushType. A touch
 * on either canvas turns the touch point into a tooth index from 0 to 13 by hit-testing
 * rectangular percentage boxes. That index, a jaw key and brushType go to
 * settingStore.updateTeeth, and its boolean reply decides whether the canvas draws that type or
 * puts the tooth back to type 0. Saved marks are drawn onto both canvases at the end of onCreate,
 * after all listeners are set.
 */
package jp.zennolor.teeth.doltz.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;

import analytics.AnalyticsTracker;

import base.BaseActivity;

import com.panasonic.oraldoltz.R;

import app.listeners.CloseClickListener;

import app.course2.TeethState;

import jp.zennolor.teeth.doltz.ToothTypeBitmapCanvas;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class PointBrushSettingActivity extends BaseActivity {

    /**
     * Shared TeethState from getInstance, used by both touch handlers and by applyEdit; it stays
     * null until onCreate assigns it, so the handlers must not run before that.
     */
    public TeethState settingStore = null;
    public ToothTypeBitmapCanvas upperCanvas = null;  // 上顎歯形描画エリア
    public ToothTypeBitmapCanvas lowerCanvas = null;  // 下顎歯形描画エリア

    /**
     * Starts at 1, the same value the radio_Double choice sets, so edits made before any radio
     * change use type 1. The radio group only ever writes 1, 2 or 3.
     */
    public int brushType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_point_brush_setting);

        HeaderWidget header = findViewById(R.id.point_brush_setting_header);
        ImageView backBtn = header.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new CloseClickListener(this));

        this.settingStore = TeethState.getInstance(getApplicationContext());

        upperCanvas = findViewById(R.id.view_bitmap_upper_Q4);
        lowerCanvas = findViewById(R.id.view_bitmap_lower_Q4);

        RadioGroup rdGrp = findViewById(R.id.radioGroupChoose_Q4);
        rdGrp.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A checked id that matches none of the three radios leaves brushType unchanged.
                if (checkedId == R.id.radio_Double) {
                    brushType = 1;
                } else if (checkedId == R.id.radio_Bumpy) {
                    brushType = 2;
                } else if (checkedId == R.id.radio_Torsion) {
                    brushType = 3;
                }
            }
        });

        upperCanvas.setPackageName(this.getPackageName());
        upperCanvas.setUpperPosition(true);
        upperCanvas.setIsForResult(false);

        lowerCanvas.setPackageName(this.getPackageName());
        lowerCanvas.setUpperPosition(false);
        lowerCanvas.setIsForResult(false);

        upperCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // 歯のサイズ取得
                int width = upperCanvas.getMeasuredWidth(); //Drawする歯の横幅
                // If the canvas has not been measured, width or height is 0. The float division
                // then gives infinity or NaN, which casts to a value outside every box, so no
                // tooth is picked.
                int height = upperCanvas.getMeasuredHeight(); //Drawする歯の高さ

                // Scales the touch point to whole percent of the canvas. For example, x 250 on a
                // width of 1000 gives posX 25, and y 800 on a height of 1000 gives posY 80, which
                // falls in box 0.
                int posX = (int) ((((float) event.getX() / (float) width) * 100F)); //精度100%に正規化
                int posY = (int) ((((float) event.getY() / (float) height) * 100F)); //精度100%に正規化

                // 判別パーセンテージで編集対象の歯を判断
                int part = -1;
                // Boxes are tested in order and the first match wins, so where boxes overlap the
                // lower index takes the tooth: posX 25 and posY 77 lie in both box 0 and box 1 and
                // give 0. Since posX and posY are whole numbers, a bound such as 20.5 acts as 21.
                if (20.5 <= posX && posX <= 30.5 && 76.5 <= posY && posY <= 91.5)
                    part = 0;
                else if (23 <= posX && posX <= 32.3 && 64.5 <= posY && posY <= 78.5)
                    part = 1;
                else if (26.5 <= posX && posX <= 33 && 56 <= posY && posY <= 67)
                    part = 2;
                else if (28.5 <= posX && posX <= 35 && 47 <= posY && posY <= 59)
                    part = 3;
                else if (32 <= posX && posX <= 39 && 40 <= posY && posY <= 51)
                    part = 4;
                else if (37 <= posX && posX <= 43.5 && 34.5 <= posY && posY <= 45.6)
                    part = 5;
                else if (42 <= posX && posX <= 50 && 30.5 <= posY && posY <= 42)
                    part = 6;
                else if (50 <= posX && posX <= 58 && 30.5 <= posY && posY <= 42)
                    part = 7;
                else if (56 <= posX && posX <= 63 && 34.5 <= posY && posY <= 45.6)
                    part = 8;
                else if (61 <= posX && posX <= 67.8 && 40 <= posY && posY <= 51)
                    part = 9;
                else if (65 <= posX && posX <= 71.5 && 47 <= posY && posY <= 59)
                    part = 10;
                else if (67 <= posX && posX <= 73.5 && 56 <= posY && posY <= 67)
                    part = 11;
                else if (68 <= posX && posX <= 77 && 64.5 <= posY && posY <= 78.5)
                    part = 12;
                else if (70 <= posX && posX <= 79.5 && 76.5 <= posY && posY <= 91.5)
                    part = 13;

                // A touch outside every box leaves part at -1 and changes nothing.
                if (part >= 0) {
                    // "Btn_U" keeps upper-jaw edits apart from the lower jaw's "Btn_L" in the same
                    // store. When updateTeeth returns false, the tooth is redrawn with type 0.
                    boolean resolved = settingStore.updateTeeth("Btn_U", part, brushType);
                    if (resolved) {
                        upperCanvas.applyEditPartByType(part, brushType);
                    } else {
                        // 削除（ノーマルに戻す）
                        upperCanvas.applyEditPartByType(part, 0);
                    }
                }
                // The event action is not checked, so this edit runs for every event delivered to
                // the listener. Returning false leaves the event unconsumed.
                return false;
            }
        });

        lowerCanvas.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {

                // 歯のサイズ取得
                int width = lowerCanvas.getMeasuredWidth(); //Drawする歯の横幅
                int height = lowerCanvas.getMeasuredHeight(); //Drawする歯の高さ

                int posX = (int) ((((float) event.getX() / (float) width) * 100F)); //精度100%に正規化
                int posY = (int) ((((float) event.getY() / (float) height) * 100F)); //精度100%に正規化

                int part = -1;
                // The lower boxes mirror the upper set vertically. Teeth 0 and 13 sit near the top
                // (posY 9.5 to 23.4), and the middle teeth 6 and 7 sit at posY 60.2 to 71.85. The
                // same first-match order and whole-number rounding apply.
                if (21.2 <= posX && posX <= 31.1 && 9.5 <= posY && posY <= 23.4)
                    part = 0;
                else if (22.1 <= posX && posX <= 32.2 && 23.4 <= posY && posY <= 37)
                    part = 1;
                else if (24.8 <= posX && posX <= 33.7 && 35.4 <= posY && posY <= 47.25)
                    part = 2;
                else if (27.8 <= posX && posX <= 35.8 && 44.3 <= posY && posY <= 57)
                    part = 3;
                else if (31.7 <= posX && posX <= 40 && 52.15 <= posY && posY <= 66.15)
                    part = 4;
                else if (38 <= posX && posX <= 44.6 && 57.9 <= posY && posY <= 70.7)
                    part = 5;
                else if (44 <= posX && posX <= 50 && 60.2 <= posY && posY <= 71.85)
                    part = 6;
                else if (50 <= posX && posX <= 56.1 && 60.2 <= posY && posY <= 71.85)
                    part = 7;
                else if (55.5 <= posX && posX <= 62 && 57.9 <= posY && posY <= 70.7)
                    part = 8;
                else if (59.8 <= posX && posX <= 68 && 52.15 <= posY && posY <= 66.15)
                    part = 9;
                else if (64 <= posX && posX <= 72.2 && 44.3 <= posY && posY <= 57)
                    part = 10;
                else if (66.5 <= posX && posX <= 75 && 35.4 <= posY && posY <= 47.25)
                    part = 11;
                else if (67.7 <= posX && posX <= 77.8 && 23.4 <= posY && posY <= 37)
                    part = 12;
                else if (68.9 <= posX && posX <= 78.8 && 9.5 <= posY && posY <= 23.4)
                    part = 13;

                if (part >= 0) {
                    // The boolean reply is handled as for the upper jaw: true draws brushType,
                    // false draws type 0.
                    boolean resolved = settingStore.updateTeeth("Btn_L", part, brushType);
                    if (resolved) {
                        lowerCanvas.applyEditPartByType(part, brushType);
                    } else {
                        lowerCanvas.applyEditPartByType(part, 0);
                    }
                }
                return false;
            }
        });


        View backTopButton = findViewById(R.id.course_return_btn);
        backTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SET event is logged before finish, so it is recorded only when the user
                // leaves through this button.
                AnalyticsTracker.getInstance(getApplicationContext()).logEvent("SET_CUSTOM_COURSE_DENTISION", "");
                finish();
            }
        });


        // 設定保存データを復元する
        upperCanvas.applyEdit(settingStore);
        // Restoring runs after both canvases are configured, and both read the same store, so each
        // canvas shows only its own jaw's saved marks.
        lowerCanvas.applyEdit(settingStore);

        // The TRANS event is logged each time the activity is created, including re-creation.
        AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("TRANS_CUSTOM_COURSE_DENTISION", "");
    }
}
