/*
 * Model selection screen in which four radio buttons act as one exclusive group through the shared
 * onCheckedChanged handler, and the next button stores isBleUse and useModel (3, 2, 1 or 0) in
 * ApplicationCustom.prefs before moving on. The int extra next drives navigation: 2 makes back
 * just finish and sends a choice straight to MainActivity in a new task, 1 forwards at once to
 * MainUserRegistrationActivity from onCreate, and other values send back to WelcomeActivity. BLE
 * choices go through openNextScreen to DeviceQuestionActivity, the non-BLE choice to
 * MainUserRegistrationActivity. onResume drops any ready bleManager connection.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import app.ble.BleManager;
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * 使用する歯ブラシのモデルを選択する画面のクラス
 */
public class MainBleDeviceSelectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener{
    /**
     * Fallback for the next extra when the intent carries none; any value other than 1 or 2
     * behaves the same way.
     */
    public static final int DEFAULT_VALUE = 0;
    // ボタン
    public RadioButton dt72Button = null;
    public RadioButton dt52Button = null;
    public RadioButton dt51Button = null;
    public RadioButton nonBleButton = null;

    /**
     * openNextScreen sets this to true before reading it, so the DEVICE_DT51 extra it sends is
     * true for every BLE choice.
     */
    public boolean dt51Chosen = false;

    /**
     * Shared instance from BleManager.getInstance, fetched at the end of onCreate and used in
     * onResume.
     */
    public BleManager bleManager = null;

    @Override
    public final void onBackPressed() {
        Intent intent;
        // Only next=2 uses the default back behaviour; every other value, a missing extra (0)
        // included, starts WelcomeActivity and closes this screen.
        int nextActivity = this.getIntent().getIntExtra("next", DEFAULT_VALUE);
        if(nextActivity != 2){
            intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_ble_device_select);
        // 歯ブラシモデル・ヘッダー表示
        HeaderWidget header = findViewById(R.id.main_ble_device_select_header);
        ImageView btnBack = header.findViewById(R.id.btn_back);
        Intent intent = getIntent();
        int nextActivity = intent.getIntExtra("next", DEFAULT_VALUE);
        // The header back button mirrors onBackPressed: it goes to WelcomeActivity unless next is
        // 2, where it only finishes.
        if(nextActivity != 2) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MainBleDeviceSelectActivity.this, WelcomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }else {
            btnBack.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // next=1 skips model selection; finish() does not return from onCreate, so the button
        // setup below still runs for this closing screen.
        if(nextActivity == 1){
            Intent intent2 = new Intent(this, MainUserRegistrationActivity.class);
            startActivity(intent2);
            finish();
        }
        //使用モデルボタン
        dt72Button = findViewById(R.id.used_ble_model_dt72_btn);
        // All four buttons share this activity's onCheckedChanged, which unchecks the other three
        // whenever one is checked.
        dt72Button.setOnCheckedChangeListener(this);
        dt52Button = findViewById(R.id.used_ble_model_dt52_btn);
        dt52Button.setOnCheckedChangeListener(this);
        dt51Button = findViewById(R.id.used_ble_model_dt51_btn);
        dt51Button.setOnCheckedChangeListener(this);
        nonBleButton = findViewById(R.id.used_non_ble_model_btn);
        nonBleButton.setOnCheckedChangeListener(this);
        //次へ
        Button btnNext = findViewById(R.id.main_device_select_next_btn);
        // Buttons are tested in a fixed order and the first checked one wins; with none checked
        // the final branch treats the press as the non-BLE choice.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(dt72Button.isChecked()){
                    // Each BLE branch turns on isBleUse and stores its own model code, e.g.
                    // dt52Button gives useModel 2 and dt51Button gives 1.
                    ApplicationCustom.prefs.edit()
                            .putBoolean("isBleUse", true)
                            .putInt("useModel", 3)
                            .apply();
                    openNextScreen(MainBleDeviceSelectActivity.this);
                }else if(dt52Button.isChecked()){
                    ApplicationCustom.prefs.edit()
                            .putBoolean("isBleUse", true)
                            .putInt("useModel", 2)
                            .apply();
                    openNextScreen(MainBleDeviceSelectActivity.this);
                }else if(dt51Button.isChecked()){
                    ApplicationCustom.prefs.edit()
                            .putBoolean("isBleUse", true)
                            .putInt("useModel", 1)
                            .apply();
                    openNextScreen(MainBleDeviceSelectActivity.this);
                }else {
                    // The non-BLE choice turns off isBleUse, turns on isMicUse and stores useModel
                    // 0.
                    ApplicationCustom.prefs.edit()
                            .putBoolean("isBleUse", false)
                            .putBoolean("isMicUse", true)
                            .putInt("useModel", 0)
                            .apply();

                    Intent intent;
                    int nextActivity = getIntent().getIntExtra("next", DEFAULT_VALUE);
                    // Registration opens next unless next=2, where MainActivity starts with
                    // NEW_TASK and CLEAR_TASK, clearing the existing task with this screen in it.
                    if (nextActivity != 2) {
                        intent = new Intent(MainBleDeviceSelectActivity.this, MainUserRegistrationActivity.class);
                    } else {
                        intent = new Intent(MainBleDeviceSelectActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    startActivity(intent);
                }
            }
        });

        bleManager = BleManager.getInstance(getApplicationContext());
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Works as a manual radio group: checking a button gives it the selected background and
        // unchecks the other three, while unchecking resets only its own background.
        // setChecked(false) calls the listener only for a button that was checked, which then just
        // takes its own unchecked path.
        switch (compoundButton.getId()){
            case R.id.used_ble_model_dt72_btn:
                if(isChecked){
                    dt72Button.setBackground(getDrawable(R.drawable.radio_btn_selected));
                    dt52Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt51Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    nonBleButton.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt52Button.setChecked(false);
                    dt51Button.setChecked(false);
                    nonBleButton.setChecked(false);
                }else {
                    dt72Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt72Button.setChecked(false);
                }
                break;
            case R.id.used_ble_model_dt52_btn:
                if(isChecked){
                    dt72Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt52Button.setBackground(getDrawable(R.drawable.radio_btn_selected));
                    dt51Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    nonBleButton.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt72Button.setChecked(false);
                    dt51Button.setChecked(false);
                    nonBleButton.setChecked(false);
                }else {
                    dt52Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt52Button.setChecked(false);
                }
                break;
            case R.id.used_ble_model_dt51_btn:
                if(isChecked){
                    dt72Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt52Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt51Button.setBackground(getDrawable(R.drawable.radio_btn_selected));
                    nonBleButton.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt72Button.setChecked(false);
                    dt52Button.setChecked(false);
                    nonBleButton.setChecked(false);
                }else {
                    dt51Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt51Button.setChecked(false);
                }
                break;
            case R.id.used_non_ble_model_btn:
                if(isChecked){
                    dt72Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt52Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    dt51Button.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    nonBleButton.setBackground(getDrawable(R.drawable.radio_btn_selected));
                    dt72Button.setChecked(false);
                    dt52Button.setChecked(false);
                    dt51Button.setChecked(false);
                }else {
                    nonBleButton.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                    nonBleButton.setChecked(false);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // 画面計測対応：ログ送信
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(this.getApplicationContext());
        tracker.trackScreen(this,getClass().getSimpleName(), null);

        // This runs on every resume, including a return from the next screen, so a device
        // connected there is disconnected on coming back.
        if(bleManager.isReady()){
            // 既に接続している場合は、一旦切断
            bleManager.disconnect();
        }
    }

    /**
     * 次の画面へ遷移する
     * @param context コンテキスト
     */
    public static void openNextScreen(MainBleDeviceSelectActivity context){
       // Static, yet it needs the activity instance: it sets dt51Chosen, reads next from that
       // activity's intent and starts the next screen from it. The caller must already have
       // written the prefs.
       final MainBleDeviceSelectActivity activityContext = context;
       activityContext.dt51Chosen = true;
       Intent intent;

       int nextActivity = activityContext.getIntent().getIntExtra("next", DEFAULT_VALUE);

       // next=2 goes to MainActivity in a fresh, cleared task; otherwise DeviceQuestionActivity
       // opens on top and this screen stays in the back stack.
       if(nextActivity == 2){
           intent = new Intent(activityContext, MainActivity.class);
           intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
       } else {
           intent = new Intent(activityContext, DeviceQuestionActivity.class);
           intent.putExtra("DEVICE_DT51", activityContext.dt51Chosen);
       }
       activityContext.startActivity(intent);
    }
}
