/*
 * Asks whether the user will connect by BLE or use sound input, stores the choice in the app-wide
 * preferences and moves to the matching device selection screen. The radio group listener keeps
 * useBle and the visibility of the permission note in step with the checked button, and the next
 * button reads useBle to decide what to write and where to go. On Android 12 and later, when exact
 * alarms cannot be scheduled, onCreate also shows a dialog whose positive button is handed to
 * ExactAlarmPermissionListener. onResume reports the screen view.
 */
package jp.zennolor.teeth.doltz.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import app.listeners.DismissDialogListener;
import app.listeners.ExactAlarmPermissionListener;

import analytics.AnalyticsTracker;
import base.BaseActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public class DeviceQuestionActivity extends BaseActivity {

    public RadioGroup bleGroup;
    public TextView bleText;
    public RadioButton bleYes;
    public RadioButton bleNo;
    public TextView permissionText;
    public Button nextButton;
    public View secondCard;
    /**
     * Starts true to match the yes button checked in onCreate. The radio listener is the only
     * place that changes it.
     */
    public boolean useBle = true;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_question);
        bleGroup = findViewById(R.id.device_question_ble_group);
        bleText = findViewById(R.id.device_question_ble_text);
        bleYes = findViewById(R.id.device_question_ble_yes);
        bleNo = findViewById(R.id.device_question_ble_no);
        permissionText = findViewById(R.id.device_question_permission_text);
        nextButton = findViewById(R.id.device_question_btn);
        secondCard = findViewById(R.id.device_question_card2);

        //セカンドカードを有効にする
        bleYes.setEnabled(true);
        bleNo.setEnabled(true);
        bleYes.setChecked(true);
        nextButton.setEnabled(true);
        secondCard.setAlpha(1.0f);
        bleYes.setAlpha(1.0f);
        bleNo.setAlpha(1.0f);
        bleText.setAlpha(1.0f);

        // Lets the permission note scroll when its text is longer than its view.
        permissionText.setMovementMethod(ScrollingMovementMethod.getInstance());
        bleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Yes hides the note. No shows the sound-permission text in it and switches the
                // flow to sound input.
                switch (checkedId){
                    case R.id.device_question_ble_yes:
                        permissionText.setVisibility(View.GONE);
                        useBle = true;
                        break;
                    case R.id.device_question_ble_no:
                        permissionText.setVisibility(View.VISIBLE);
                        permissionText.setText(R.string.deviceQuestionPermissionSoundText);
                        useBle = false;
                        break;
                }
                nextButton.setEnabled(true);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning off clicks immediately keeps a quick second tap from starting the next
                // screen twice.
                nextButton.setClickable(false);
                Intent intent;
                // The BLE path sets isBleUse true and isMicUse false. apply writes to disk
                // asynchronously, so the values are already visible in memory when the next screen
                // starts.
                if(true == useBle) {
                    ApplicationCustom.prefs.edit().putBoolean("isBleUse", true).putBoolean("isMicUse", false).apply();
                    intent = new Intent(DeviceQuestionActivity.this, BleDeviceSelectActivity.class);
                } else {
                    // The sound path flips the two flags and also resets useModel to 0 before
                    // going to device selection.
                    ApplicationCustom.prefs.edit()
                            .putBoolean("isBleUse", false)
                            .putBoolean("isMicUse", true)
                            .putInt("useModel", 0)
                            .apply();
                    intent = new Intent(DeviceQuestionActivity.this, MainBleDeviceSelectActivity.class);
                    // Passes "next" = 1 to the device selection screen. FLAG_ACTIVITY_CLEAR_TOP
                    // means that if that screen is already in the task, the screens above it are
                    // removed instead of a new copy being stacked.
                    intent.putExtra("next", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
                // RESULT_OK is set before finish, so a caller that started this screen for a
                // result receives it.
                setResult(RESULT_OK);
                startActivity(intent);
                finish();
            }
        });

        // ヘッダ部分の設定
        HeaderWidget header = (HeaderWidget) findViewById(R.id.device_question_header);
        ImageView btnBack = (ImageView)header.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //  SCHEDULE_EXACT_ALARM パーミッションを許可するか聞く
        AlarmManager alarmManager = (AlarmManager) (getApplicationContext().getSystemService(Context.ALARM_SERVICE));
        // canScheduleExactAlarms exists only from API 31 (S), hence the version check. Earlier
        // versions never show the dialog.
        if (alarmManager != null ){
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            {
                boolean isExactAlarm = alarmManager.canScheduleExactAlarms();
                if ( ! isExactAlarm ) {
                    //  アラーム通知が許可されていません。\n正確なアラーム通知を許可してください。
                    showAlarmPermissionDialog(this);
                }
            }
        }

    }

    // SCHEDULE_EXACT_ALARM パーミッション　ON か OFF を聞く
    public static void showAlarmPermissionDialog(Activity context) {
        // Builds the dialog from the shared alert layout, showing the positive and negative
        // buttons and hiding close. Nothing is shown when no inflater service is returned.
        AlertDialog dialog;
        Button negativeBtn, positiveBtn;
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            View layout = li.inflate(R.layout.alert_dialog_layout, null);
            negativeBtn = layout.findViewById(R.id.btn_negative);
            positiveBtn = layout.findViewById(R.id.btn_positive);
            Button closeBtn = layout.findViewById(R.id.btn_close);

            //  ダイアログの設定を変更
            TextView dialogMessage = layout.findViewById(R.id.txt_dialog_message);
            String message = "アラーム通知が許可されていません。\n正確なアラーム通知を許可してください。";
            dialogMessage.setText(message);
            dialogMessage.setGravity(Gravity.START);

            positiveBtn.setVisibility(View.VISIBLE);
            negativeBtn.setVisibility(View.VISIBLE);
            closeBtn.setVisibility(View.GONE);


                    // The dialog is created before the listeners because both listeners receive
                    // it. setCancelable(false) keeps back presses and outside taps from dismissing
                    // it.
                    dialog = new AlertDialog.Builder(context)
                        .setView(layout)
                        .setCancelable(false)
                        .create();
                positiveBtn.setOnClickListener(new ExactAlarmPermissionListener(context, dialog));
                negativeBtn.setOnClickListener(new DismissDialogListener(dialog));
                dialog.show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getApplicationContext());
        analyticsTracker.trackScreen(this, this.getClass().getSimpleName(), null);
    }
}
