/*
 * Shows the three courses held for the device beside three courses held for the app, both read
 * from the SoundSettingsManager singleton, and marks each row as in sync or not. onCreate binds
 * the views and fills the device column from modeSensitive, modeGumCare and modeCustom and the app
 * column from modeWClean, modeNormal and modeSoft. It colours each name with applyModeBackground
 * and calls showCustomWarning once per column. It then sets each row's sync visuals from static
 * flags in ApplicationCustom. Yes opens CourseDescription4Activity and No opens
 * CourseSwitchingActivity, and both buttons then finish this screen.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import com.panasonic.oraldoltz.R;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import app.listeners.SettingComparisonCloseListener;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * <p>
 * 「コース比較画面」 アクティビティクラス
 * </p>
 *
 */
public class SettingComparisonActivity extends BaseActivity {
    /**
     * All view fields are null until onCreate binds them; the methods below use them without null
     * checks.
     */
    public ImageView deviceImage;
    public TextView deviceLabel;
    public TextView deviceMode1Text;
    public TextView deviceMode2Text;
    public TextView deviceMode3Text;
    public ImageView appImage;
    public TextView appLabel;
    public TextView appMode1Text;
    public TextView appMode2Text;
    public TextView appMode3Text;
    public ImageView deviceMode1Icon;
    public ImageView deviceMode2Icon;
    public ImageView deviceMode3Icon;
    public ImageView appMode1Icon;
    public ImageView appMode2Icon;
    public ImageView appMode3Icon;

    /**
     * Each line view is shown when its row is in sync and hidden otherwise.
     */
    public View courseLine1;
    public View courseLine2;
    public View courseLine3;

    /**
     * Each disagree icon is shown only when its row is out of sync.
     */
    public ImageView disagreeIcon1;
    public ImageView disagreeIcon2;
    public ImageView disagreeIcon3;

    public TextView customDescText;

    public Button yesButton;
    public Button noButton;

    // 機器/アプリ側コース名称
    public String deviceMode2Name = "";
    /**
     * Row 2 and row 3 names are kept because showCustomWarning compares them against the custom
     * course labels.
     */
    public String deviceMode3Name = "";
    public String appMode2Name = "";
    public String appMode3Name = "";

    // アプリ側設定保持
    public SoundSettingsManager settingsHolder = null;
    public BrushingCourse appMode1Setting = null;
    public BrushingCourse appMode2Setting = null;
    public BrushingCourse appMode3Setting = null;

    /**
     * Row 2 must equal labelCustom plus " 1" and row 3 labelCustom plus " 2", each exactly, so a
     * custom name in the wrong row does not match. Both arguments must be non-null. If neither
     * matches, the text is left as it was; this method never hides it.
     */
    public final void showCustomWarning(String mode2, String mode3) {

        String customName1 = getString(R.string.labelCustom) + " 1";
        String customName2 = getString(R.string.labelCustom) + " 2";

        boolean cus2 = mode2.equals(customName1);
        boolean cus3 = mode3.equals(customName2);

        if (cus2 || cus3) {

            StringBuilder warningMessage = new StringBuilder(getString(R.string.info_custom_message1));

            // The message is message1, then the matched parts, then message3. When both rows match
            // it is message1 + message2 + " 1 " + message2 + " 2" + message3; when only row 3
            // matches it is message1 + message2 + " 2" + message3.
            if (cus2 && cus3) {

                String bridge = getString(R.string.info_custom_message2);

                warningMessage.append(bridge).append(" 1 ");
                warningMessage.append(bridge).append(" 2");

            } else if (cus2) {

                warningMessage.append(getString(R.string.info_custom_message2)).append(" 1");

            } else if (cus3) {

                warningMessage.append(getString(R.string.info_custom_message2)).append(" 2");

            }

            warningMessage.append(getString(R.string.info_custom_message3));

            // onCreate calls this twice on the same view, so a match in the app column replaces
            // the device column's message, while no match leaves it in place.
            customDescText.setText(warningMessage.toString());
            customDescText.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Maps customModeNum to a background: 1 wclean, 2 normal, 3 soft, 4 sensitive, 5 wgumcare, 6
     * custom. Each of these sets text colour base1. Any other number leaves the view's colour and
     * background as laid out.
     */
    public final void applyModeBackground(TextView textView,int customNum) {

        switch (customNum) {
            case 2:
            	textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
                Resources resr2 = getResources();
                // Passing null as the theme loads the drawable without applying any theme.
                textView.setBackground(resr2.getDrawable(R.drawable.normal_mode_corners, null));
                break;
            case 1:
            	textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
                Resources resr = getResources();
                textView.setBackground(resr.getDrawable(R.drawable.wclean_mode_corners, null));
                break;
            case 5:
            	textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
                Resources resr4 = getResources();
                textView.setBackground(resr4.getDrawable(R.drawable.wgumcare_mode_corners, null));
                break;
            case 4:
            	textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
                Resources resr3 = getResources();
                textView.setBackground(resr3.getDrawable(R.drawable.sensitive_mode_corners, null));
                break;
            case 3:
            	textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
                Resources resr5 = getResources();
                textView.setBackground(resr5.getDrawable(R.drawable.soft_mode_corners, null));
                break;
            case 6:
            	textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
                Resources resr6 = getResources();
                textView.setBackground(resr6.getDrawable(R.drawable.custom_mode_corners, null));
                break;
            default:
                break;
        }

    }

    /**
     * インスタンスメソッド：onCreate
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_comparison);

        HeaderWidget header = (HeaderWidget) findViewById(R.id.setting_comparison_header);
        ImageView backButton = (ImageView) header.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new SettingComparisonCloseListener(this));

        // アプリ設定保持オブジェクト取得
        settingsHolder = SoundSettingsManager.getInstance(getApplicationContext());

        // アプリ設定用歯ブラシコースオブジェクト取得
        appMode1Setting = settingsHolder.modeWClean;
        appMode2Setting = settingsHolder.modeNormal;
        appMode3Setting = settingsHolder.modeSoft;

        // 各種アイテム取得
        HeaderWidget headerWidget = (HeaderWidget) findViewById(R.id.setting_comparison_header);
        deviceImage = (ImageView) findViewById(R.id.setting_comparison_image_device);
        deviceLabel = (TextView) findViewById(R.id.setting_comparison_label_device);
        deviceMode1Text = (TextView) findViewById(R.id.setting_comparison_mode1_device);
        deviceMode2Text = (TextView) findViewById(R.id.setting_comparison_mode2_device);
        deviceMode3Text = (TextView) findViewById(R.id.setting_comparison_mode3_device);
        deviceMode1Icon = (ImageView) findViewById(R.id.txt_Mode1_device);
        deviceMode2Icon = (ImageView) findViewById(R.id.txt_Mode2_device);
        deviceMode3Icon = (ImageView) findViewById(R.id.txt_Mode3_device);
        appImage = (ImageView) findViewById(R.id.setting_comparison_image_app);
        appLabel = (TextView) findViewById(R.id.setting_comparison_label_app);
        appMode1Text = (TextView) findViewById(R.id.setting_comparison_mode1_app);
        appMode2Text = (TextView) findViewById(R.id.setting_comparison_mode2_app);
        appMode3Text = (TextView) findViewById(R.id.setting_comparison_mode3_app);
        appMode1Icon = (ImageView) findViewById(R.id.txt_Mode1_app);
        appMode2Icon = (ImageView) findViewById(R.id.txt_Mode2_app);
        appMode3Icon = (ImageView) findViewById(R.id.txt_Mode3_app);
        courseLine1 = findViewById(R.id.course_compare_line1);
        courseLine2 = findViewById(R.id.course_compare_line2);
        courseLine3 = findViewById(R.id.course_compare_line3);

        disagreeIcon1 = (ImageView) findViewById(R.id.course_setting_disagree1);
        disagreeIcon2 = (ImageView) findViewById(R.id.course_setting_disagree2);
        disagreeIcon3 = (ImageView) findViewById(R.id.course_setting_disagree3);

        yesButton = (Button) findViewById(R.id.setting_comparison_yes);
        noButton = (Button) findViewById(R.id.setting_comparison_no);

        customDescText = (TextView) findViewById(R.id.setting_comparison_custom_desc);

        // ---------- 機器側 ----------
        // ラベル
        deviceLabel.setText(R.string.setting_comparison_device);
        // 画像:機器
        deviceImage.setImageResource(R.drawable.illust_brush_setting);

        // 機器設定オブジェクト取得
        BrushingCourse modeSensitive = settingsHolder.modeSensitive;
        BrushingCourse modeGumCare = settingsHolder.modeGumCare;
        BrushingCourse modeCustom = settingsHolder.modeCustom;

        // 各種テキスト設定
        String modeSensitiveName = modeSensitive.courseName;
        deviceMode2Name = modeGumCare.courseName;
        deviceMode3Name = modeCustom.courseName;

        int modeSensitiveNum = modeSensitive.customModeNum;
        int modeGumCareNum = modeGumCare.customModeNum;
        int modeCustomNum = modeCustom.customModeNum;

        deviceMode1Text.setText(modeSensitiveName);
        deviceMode2Text.setText(deviceMode2Name);
        deviceMode3Text.setText(deviceMode3Name);

        // Every row gets its colour from its own course's customModeNum, so a course with a number
        // outside 1 to 6 keeps the layout's style.
        applyModeBackground(deviceMode1Text, modeSensitiveNum);
        applyModeBackground(deviceMode2Text, modeGumCareNum);
        applyModeBackground(deviceMode3Text, modeCustomNum);

        // カスタムコース紐づき機能の説明表示
        showCustomWarning(deviceMode2Name, deviceMode3Name);

        // ---------- アプリ側 ----------
        // ラベル
        appLabel.setText(R.string.setting_comparison_app);
        // 画像:アプリ
        appImage.setImageResource(R.drawable.illust_app_setting);

        // 各種テキスト設定
        String appMode1Name = appMode1Setting.courseName;
        // Kept in fields and passed to the second showCustomWarning call.
        appMode2Name = appMode2Setting.courseName;
        appMode3Name = appMode3Setting.courseName;

        appMode1Text.setText(appMode1Name);
        appMode2Text.setText(appMode2Name);
        appMode3Text.setText(appMode3Name);

        applyModeBackground(appMode1Text, appMode1Setting.customModeNum);
        applyModeBackground(appMode2Text, appMode2Setting.customModeNum);
        applyModeBackground(appMode3Text, appMode3Setting.customModeNum);

        // カスタムコース紐づき機能の説明表示
        showCustomWarning(appMode2Name, appMode3Name);

        // アプリ/機器側設定同期状態反映
        // 1行目
        if (ApplicationCustom.course1InSync) {

            // Each row follows its own static flag: row 1 course1InSync, row 2 course2InSync, row 3
            // course3InSync. When the flag is set, the line shows, the disagree icon hides, and that
            // row's texts, icons and line drop to 30% alpha. When it is clear, only the line hides
            // and the disagree icon shows, with alpha left as laid out.
            courseLine1.setVisibility(View.VISIBLE);
            disagreeIcon1.setVisibility(View.INVISIBLE);

            deviceMode1Text.setAlpha(0.3f);
            appMode1Text.setAlpha(0.3f);
            courseLine1.setAlpha(0.3f);
            deviceMode1Icon.setAlpha(0.3f);
            appMode1Icon.setAlpha(0.3f);

        } else {

            courseLine1.setVisibility(View.INVISIBLE);
            disagreeIcon1.setVisibility(View.VISIBLE);

        }

        // 2行目
        if (ApplicationCustom.course2InSync) {

            courseLine2.setVisibility(View.VISIBLE);
            disagreeIcon2.setVisibility(View.INVISIBLE);

            deviceMode2Text.setAlpha(0.3f);
            appMode2Text.setAlpha(0.3f);
            courseLine2.setAlpha(0.3f);
            deviceMode2Icon.setAlpha(0.3f);
            appMode2Icon.setAlpha(0.3f);

        } else {

            courseLine2.setVisibility(View.INVISIBLE);
            disagreeIcon2.setVisibility(View.VISIBLE);

        }

        // 3行目
        if (ApplicationCustom.course3InSync) {

            courseLine3.setVisibility(View.VISIBLE);
            disagreeIcon3.setVisibility(View.INVISIBLE);

            deviceMode3Text.setAlpha(0.3f);
            appMode3Text.setAlpha(0.3f);
            courseLine3.setAlpha(0.3f);
            deviceMode3Icon.setAlpha(0.3f);
            appMode3Icon.setAlpha(0.3f);

        } else {

            courseLine3.setVisibility(View.INVISIBLE);
            disagreeIcon3.setVisibility(View.VISIBLE);

        }

        // はいボタンリスナー登録
        yesButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // コース説明画面へ
                Intent intent = new Intent(SettingComparisonActivity.this, CourseDescription4Activity.class);
                // The extra tells the course description screen that it was opened from this
                // comparison.
                intent.putExtra("isDeviceSelectSequence", true);
                startActivity(intent);
                finish();

            }
        });

        // いいえボタンリスナー登録
        noButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // コース切替画面へ
                Intent intent = new Intent(SettingComparisonActivity.this, CourseSwitchingActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    @Override
    public final void onResume() {
        // Screen tracking runs on every resume, not only on first creation, and reports the simple
        // class name.
        super.onResume();
        // 画面トラッキング
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);
    }
}
