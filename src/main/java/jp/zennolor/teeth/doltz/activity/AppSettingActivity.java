/*
 * Runs the app settings screen, where each change is saved and logged to analytics as it happens.
 * Turning the brush-replacement notice off deletes brush check and change entries from the
 * notification history and the induction store and cancels their alarms. Turning usage recording
 * on registers the user with the web API and may post the stored profile. While a supported
 * toothbrush is connected, demo and welcome-mode switches appear; setOptionsVisible installs a
 * ForwardingListener on BleManager, the next button opens a confirm dialog, and onDataWritten then
 * shows a write-error dialog or starts a BleSyncTask. isResumed2 and finishOnResume tie dialogs to
 * the foreground state.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import app.brushing.AlarmScheduler;
import app.brushing.InductionData;
import app.brushing.InductionStore;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;

import app.listeners.AppSettingCallback;
import app.listeners.AppSettingCancelListener;
import app.listeners.AppSettingDismissListener;
import app.listeners.AppSettingSaveListener;
import app.listeners.DialogBaseActivity;
import app.listeners.FinishClickListener;
import app.listeners.ProfileCompletedCallback;

import notify.settings.BleSyncTask;
import notify.settings.NotificationSettingData;

import analytics.AnalyticsTracker;
import util.PreferenceUtils;
import preference.PreferenceStore;
import profile.UserProfileKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

import org.json.JSONArray;
import org.json.JSONException;

import ble.RecordSet;
import ble.BleCommandParser;

/**
 * Of the BleListener callbacks, only onDisconnected and onDataWritten do any work; the rest are
 * empty.
 */
public class AppSettingActivity extends DialogBaseActivity implements BleListener {
    public ApplicationCustom appCustom;
    public SharedPreferences sharedPrefs;
    public Switch brushReplaceNotifySwitch;
    public Switch usageRecordSwitch;
    /**
     * True between onResume and onPause. It starts true, so a disconnect reported before the first
     * pause still shows the dialog.
     */
    public boolean isResumed2 = true;
    /**
     * When set, the next onResume dismisses confirmDialog and finishes the activity instead of
     * staying on screen.
     */
    public boolean finishOnResume = false;
    /**
     * Non-null only after setOptionsVisible(true). onResume treats null as "options hidden", so
     * once it is cleared, later resumes keep the options hidden.
     */
    public BleManager deviceManager;
    public NotificationStore historyManager;
    public InductionStore eventManager;
    public AlarmScheduler notificationManager;
    public static final int INITIAL_STATE = 0;
    /**
     * onDataWritten acts on a matching write only while this is true, and clears it on the first
     * match, so later matching writes are ignored.
     */
    public boolean waitingForResponse = false;
    /**
     * Confirmation dialog from the next button. It is dismissed on disconnect, on a matching write
     * and when finishOnResume is set.
     */
    public androidx.appcompat.app.AlertDialog confirmDialog;
    /**
     * Write-error dialog, kept so that a second error does not stack another dialog on top of one
     * already showing.
     */
    public androidx.appcompat.app.AlertDialog dialog;
    public LinearLayout settingsLinear3;
    public LinearLayout settingsLinear4;
    /**
     * Loaded in setOptionsVisible(true). The next button sets demoMode and welcomeMode to 1 for on
     * and 2 for off, and the same object is later handed to BleSyncTask.
     */
    public NotificationSettingData userSettings;
    public Switch demoModeSwitch;
    public Switch welcomeModeSwitch;
    public Button nextButton;
    private ForwardingListener forwardingListener;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_app_settings);
        ((ImageView) ((HeaderWidget) findViewById(R.id.app_setting_header)).findViewById(R.id.btn_back)).setOnClickListener(new FinishClickListener(this));
        brushReplaceNotifySwitch = (Switch) findViewById(R.id.switchBrushReplaceTimeNotify);
        usageRecordSwitch = findViewById(R.id.switchUsageRecord);
        demoModeSwitch = findViewById(R.id.switch_demo_mode);
        welcomeModeSwitch = findViewById(R.id.switch_welcome_mode);
        settingsLinear3 = findViewById(R.id.settings_linear3);
        settingsLinear4 = findViewById(R.id.settings_linear4);
        nextButton = findViewById(R.id.button_next);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appCustom = (ApplicationCustom) getApplication();
        // Private preferences file that holds the brush-replacement flag. The usage flag lives in
        // ApplicationCustom.prefs instead, so the two switches read and write different stores.
        sharedPrefs = getSharedPreferences("jp.zennolor.teeth.doltz", MODE_PRIVATE);
        // Both switches default to on when no value has been stored yet.
        brushReplaceNotifySwitch.setChecked(sharedPrefs.getBoolean("BrushReplaceTimeNotify", true));
        usageRecordSwitch.setChecked(ApplicationCustom.prefs.getBoolean("UsageRecord", true));
        historyManager = NotificationStore.getInstance(getApplicationContext());
        eventManager = InductionStore.getInstance(getApplicationContext());
        notificationManager = new AlarmScheduler(this);
        brushReplaceNotifySwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
                if (isChecked) {
                    PreferenceUtils.putBoolean(sharedPrefs, "BrushReplaceTimeNotify", true);
                    tracker.logEvent("POPUP_CHG_BRUSH", "POPUP_CHG_BRUSH_TRUE");
                } else {
                    PreferenceUtils.putBoolean(sharedPrefs, "BrushReplaceTimeNotify", false);
                    // Reloads the history from storage so the purge works on the persisted list,
                    // not a stale in-memory copy.
                    historyManager.load(getApplicationContext());
                    // Remove the brush check / brush change notifications from the history
                    ArrayList<NotificationItem> targetNotifications = new ArrayList<>();
                    // Matches are collected first and removed afterwards with removeAll, so the
                    // indexed loop never runs over a list that is shrinking.
                    for (int i = 0; i < historyManager.notifications.size(); i++) {
                        if (((NotificationItem) historyManager.notifications.get(i)).id.contains("_brush_check")
                                || ((NotificationItem) historyManager.notifications.get(i)).id.contains("_brush_change")) {
                            targetNotifications.add((NotificationItem) historyManager.notifications.get(i));
                        }
                    }
                    // When nothing matched, no rebuild or save takes place and the badge count is
                    // left alone.
                    if (!targetNotifications.isEmpty()) {
                        targetNotifications.toString();
                        // writeLocked is off only for the rebuild, persist and recount batch,
                        // and is set back to true after the recount.
                        historyManager.writeLocked = false;
                        historyManager.notifications.removeAll(targetNotifications);
                        historyManager.rebuildJsonList();
                        historyManager.persist();
                        historyManager.updateBadgeCount();
                        historyManager.writeLocked = true;
                    }
                    // Insertion order matters: a model's position in this map becomes the offset
                    // of its alarm request codes. For example, the third key gives index 2 and
                    // resets alarms 202 and 302. The empty key comes ninth (index 8), and a model
                    // found in no key runs the loop to the end, giving index 9 and so alarms 209
                    // and 309.
                    LinkedHashMap<String, ArrayList<String>> brushes = new LinkedHashMap<>();
                    brushes.put("EW0810", new ArrayList<>(Arrays.asList("EW0810-W,-K", "トータルケアブラシ")));
                    brushes.put("EW0800", new ArrayList<>(Arrays.asList("EW0800-W,-K", "極細毛ブラシ(コンパクト)")));
                    brushes.put("EW0801", new ArrayList<>(Arrays.asList("EW0801-W,-K", "極細毛ブラシ(ラージ)")));
                    brushes.put("EW0820", new ArrayList<>(Arrays.asList("EW0820-W,-K", "クリーン&ホワイトブラシ")));
                    brushes.put("EW0861", new ArrayList<>(Arrays.asList("EW0861-W", "極細毛ポイント磨きブラシ")));
                    brushes.put("EW0860", new ArrayList<>(Arrays.asList("EW0860-W", "ポイント磨きブラシ")));
                    brushes.put("EW0941", new ArrayList<>(Arrays.asList("EW0941-W", "舌クリーニングブラシ")));
                    brushes.put("EW09104C", new ArrayList<>(Arrays.asList("EW09104C-W", "山切りブラシVヘッド")));
                    brushes.put("", new ArrayList<>(Arrays.asList("", "その他")));
                    // Brush models that have a brush check / brush change entry
                    ArrayList<String> brushModels = new ArrayList<>();
                    // Reads the in-memory items before the reload further down. The condition is
                    // (neither id marker) OR (empty model), so only check or change entries that
                    // name a brush contribute a model.
                    for (InductionData data : (ArrayList<InductionData>) eventManager.items) {
                        String id = data.id;
                        String brushModel = data.targetBrush;
                        if (!id.contains("_brush_change") && !id.contains("_brush_check") || brushModel.isEmpty()) {
                            continue;
                        }
                        brushModels.add(brushModel);
                    }
                    // Removes duplicates so that each model's alarm pair is reset only once.
                    List<String> brushModelList = brushModels.stream().distinct().collect(Collectors.toList());
                    for (String brushName:brushModelList){
                        int index = 0;
                        for (String key : brushes.keySet()) {
                            if (key.equals (brushName)) break;
                            index++;
                        }
                        notificationManager.resetAlarm(200 + index,true);
                        notificationManager.resetAlarm(300 + index,true);
                    }
                    // Reloads and then removes every entry that names a target brush. This is
                    // wider than the filter above, which also required a check or change id.
                    eventManager.load(getApplicationContext());
                    ArrayList<InductionData> brushEntries = new ArrayList<>();
                    if (eventManager.items != null) {
                        for (int i = 0; i < eventManager.items.size(); i++) {
                            InductionData data = (InductionData) eventManager.items.get(i);
                            if (!data.targetBrush.isEmpty()) {
                                brushEntries.add(data);
                            }
                        }
                    }
                    // The store is synced and saved only when something was removed.
                    if (!brushEntries.isEmpty()) {
                        brushEntries.toString();
                        eventManager.items.removeAll(brushEntries);
                        eventManager.syncJsonFromItems();
                        eventManager.saveToPrefs();
                    }
                    tracker.logEvent("POPUP_CHG_BRUSH", "POPUP_CHG_BRUSH_FALSE");
                }
            }
        });
        usageRecordSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
                if (isChecked) {
                    // Turning recording on always forces a fresh user registration post (no
                    // callback). The profile is posted only when the profile-completed flag is
                    // false.
                    PreferenceUtils.putBoolean(ApplicationCustom.prefs, "UsageRecord", true);
                    tracker.setUsageEnabled(true, getApplicationContext());
                    tracker.logEvent("PERSONAL_DATA_SEND_CHG_TRUE", "");
                    WebApiManager.INSTANCE.forcePostUserRegistration(null);
                    if (!PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.USER_PROFILE_IS_COMPLETED)) {
                        ArrayList<Integer> troubles = new ArrayList<>();
                        String jsonString = PreferenceStore.getString(AppSettingActivity.this, UserProfileKey.USER_PROFILE_TROUBLES);
                        // An empty stored string leaves troubles empty. A malformed string makes
                        // the JSONArray constructor throw, also leaving it empty. A bad element
                        // part-way, such as a non-numeric third item, keeps the integers parsed
                        // before it, for example [1, 2].
                        if (!jsonString.isEmpty()) {
                            JSONArray jsonArray = null;
                            try {
                                jsonArray = new JSONArray(jsonString);
                                troubles = new ArrayList<>();
                                for(int i = 0; i < jsonArray.length(); i++)
                                {
                                    Integer trouble = Integer.valueOf(jsonArray.getInt(i));
                                    troubles.add(trouble);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Sends every stored profile field plus the BLE-connected flag.
                        // ProfileCompletedCallback receives this activity to handle the response.
                        WebApiManager.INSTANCE.postInputProfile(
                                PreferenceStore.getString(AppSettingActivity.this, UserProfileKey.USER_PROFILE_NICKNAME),
                                PreferenceStore.getInt(AppSettingActivity.this, UserProfileKey.USER_PROFILE_BIRTH_DATE),
                                PreferenceStore.getInt(AppSettingActivity.this, UserProfileKey.USER_PROFILE_SEX),
                                PreferenceStore.getInt(AppSettingActivity.this, UserProfileKey.USER_PROFILE_USE_PERIOD),
                                troubles,
                                PreferenceStore.getInt(AppSettingActivity.this, UserProfileKey.USER_PROFILE_WORST_TROUBLE),
                                PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.USER_PROFILE_BLEEDING),
                                PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.USER_PROFILE_SWELLING),
                                PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.USER_PROFILE_PAIN),
                                PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.USER_PROFILE_STATUS),
                                PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.USER_PROFILE_ATTEND_DENTIST),
                                PreferenceStore.getBoolean(AppSettingActivity.this, UserProfileKey.HAS_BLE_CONNECTED),
                                new ProfileCompletedCallback(AppSettingActivity.this)
                        );
                    }
                } else {
                    // Turning recording off disables the tracker as well, and posts nothing to the
                    // web API.
                    PreferenceUtils.putBoolean(ApplicationCustom.prefs, "UsageRecord", false);
                    tracker.setUsageEnabled(false, getApplicationContext());
                    tracker.logEvent("PERSONAL_DATA_SEND_CHG_FALSE", "");
                }
            }
        });

        // Only these two device models make onCreate show the options. onResume runs next and
        // recomputes visibility, so the result shown here can be reversed immediately.
        if ((BleManager.connectionState == BleManager.DeviceModel.DT72) || (BleManager.connectionState == BleManager.DeviceModel.DT73)) {
            setOptionsVisible(true);
        }
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_APP_SETTING", "");
    }

    @Override
    public final void onResume() {
        super.onResume();
        isResumed2 = true;
        // Visible only when onCreate already set deviceManager, the manager is ready, and
        // ToothbrushSyncActivity.readyToProcess is true. Each true result installs a new
        // ForwardingListener in place of the previous one.
        setOptionsVisible(deviceManager != null && deviceManager.isReady() && ToothbrushSyncActivity.readyToProcess);
        if (finishOnResume) {
            // confirmDialog is dismissed only if it is showing, and then the activity finishes
            // regardless.
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            finish();
        }
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
    }

    @Override
    public final void onPause() {
        super.onPause();
        isResumed2 = false;
    }

    @Override
    public void onDestroy() {
        // The shared second listener is cleared only if it is still this activity's forwarder, so
        // a listener installed by another screen is left in place.
        if (forwardingListener != null) {
            BleManager manager = BleManager.getInstance(getApplicationContext());
            if (manager.secondListener == forwardingListener) {
                manager.secondListener = null;
            }
            forwardingListener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onConnected(BluetoothDevice device) {
    }

    @Override
    public final void onDisconnected(BluetoothDevice device) {
        showDisconnectDialog();
    }

    public final void showDisconnectDialog() {
        // The confirm dialog is dismissed even when paused. The not-connected dialog, whose
        // callback finishes this activity, is shown only while resumed.
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (!isResumed2) {
            return;
        }
        showNotConnectedDialog(v -> finish());
    }

    @Override
    public final void onScanResult(ScanResult result) {

    }

    public final void setOptionsVisible(boolean visible) {
        if (visible) {
            // Routes BleManager's second-listener callbacks through a ForwardingListener built
            // around this activity, which is how onDataWritten and onDisconnected are reached.
            deviceManager = BleManager.getInstance(getApplicationContext());
            forwardingListener = new ForwardingListener(this);
            deviceManager.secondListener = forwardingListener;

            settingsLinear3.setVisibility(View.VISIBLE);
            settingsLinear4.setVisibility(View.VISIBLE);

            // The settings are reloaded each time the options are shown, so the switches reflect
            // the stored values rather than earlier unsaved edits.
            userSettings = PreferenceStore.loadNotificationSettings(this);
            demoModeSwitch.setVisibility(View.VISIBLE);
            // Only the value 1 shows the switch as on; any other stored value shows it as off.
            demoModeSwitch.setChecked(userSettings.demoMode == 1);
            welcomeModeSwitch.setVisibility(View.VISIBLE);
            welcomeModeSwitch.setChecked(userSettings.welcomeMode == 1);
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());

                    // The switch states are copied into userSettings and logged right away, but
                    // nothing is sent to the device here. Sending waits for the save listener on
                    // the confirm dialog.
                    if (demoModeSwitch.isChecked()) {
                        Objects.requireNonNull(userSettings);
                        userSettings.demoMode = 1;
                        tracker.logEvent("DEMO_MODE_CNG_TRUE", "");
                    }
                    else {
                        Objects.requireNonNull(userSettings);
                        userSettings.demoMode = 2;
                        tracker.logEvent("DEMO_MODE_CNG_FALSE", "");
                    }

                    if (welcomeModeSwitch.isChecked()) {
                        Objects.requireNonNull(userSettings);
                        userSettings.welcomeMode = 1;
                        tracker.logEvent("WELCOME_LIGHT_CHG_TRUE", "");
                    }
                    else {
                        Objects.requireNonNull(userSettings);
                        userSettings.welcomeMode = 2;
                        tracker.logEvent("WELCOME_LIGHT_CHG_FALSE", "");
                    }

                    LayoutInflater factory2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // Inflated with no parent because the AlertDialog supplies the container for
                    // the view.
                    @SuppressLint("InflateParams") View textEntryView = factory2.inflate(R.layout.alert_dialog_layout, null);
                    Button btnOk = (Button) textEntryView.findViewById(R.id.btn_positive);
                    Button btnCancel = (Button) textEntryView.findViewById(R.id.btn_negative);
                    Button btnCancel2 = (Button) textEntryView.findViewById(R.id.btn_close);
                    TextView txtDialogMessage = (TextView) textEntryView.findViewById(R.id.txt_dialog_message);

                    // Start gravity left-aligns the confirmation text, which may span several
                    // lines.
                    txtDialogMessage.setGravity(Gravity.START);
                    txtDialogMessage.setText(R.string.labelConfirmDialogMessage);
                    btnOk.setVisibility(View.VISIBLE);
                    btnCancel.setVisibility(View.VISIBLE);
                    btnCancel2.setVisibility(View.GONE);
                    btnCancel2.setText(R.string.btnClose);
                    // The save and cancel listeners receive this activity so they can act on its
                    // fields, such as userSettings and confirmDialog.
                    btnOk.setOnClickListener(new AppSettingSaveListener(AppSettingActivity.this));
                    btnCancel.setOnClickListener(new AppSettingCancelListener(AppSettingActivity.this));

                    androidx.appcompat.app.AlertDialog.Builder factory = new androidx.appcompat.app.AlertDialog.Builder(AppSettingActivity.this);
                    factory.setView(textEntryView);
                    // A non-cancelable dialog forces a choice between save and cancel; back or an
                    // outside tap cannot close it.
                    factory.setCancelable(false);

                    // ダイアログ表示
                    confirmDialog = factory.create();
                    confirmDialog.show();
                }
            });
        } else {
            // Hiding clears deviceManager, but the forwarding listener stays installed on
            // BleManager until onDestroy.
            deviceManager = null;
            demoModeSwitch.setVisibility(View.INVISIBLE);
            welcomeModeSwitch.setVisibility(View.INVISIBLE);
            settingsLinear3.setVisibility(View.INVISIBLE);
            settingsLinear4.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onScanStopped() {

    }

    @Override
    public final void onReady() {

    }

    @Override
    public final void onError2(int error) {

    }

    @Override
    public final void onDataReceived(String uuid, byte[] data) {

    }

    @Override
    public final void onDataWritten(String uuid, byte[] data) {
        RecordSet recordSet = new RecordSet();
        // The command id is the hex string that BleCommandParser.hexAt reads from data at position
        // 4. Only a write on uuid "01" whose command id is also "01" is handled; for example,
        // command id "02" on uuid "01" is ignored.
        String commandId = BleCommandParser.hexAt(4, data);
        if (("01".equals(uuid)) && (uuid.equals(commandId))) {
            if (waitingForResponse) {
                waitingForResponse = false;
                // The parsed record's range flag chooses the outcome: true shows the write-error
                // dialog, and false starts the sync.
                boolean flagged = recordSet.parseRecord(data).range;
                // The confirmation dialog is closed before either outcome, so it never remains
                // under the error dialog or during the sync.
                if ((confirmDialog != null) && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
                if (flagged) {
                    // Dialog creation and display are posted to the UI thread through
                    // runOnUiThread.
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                         {
                            // When an error dialog is already showing, nothing new is built.
                            if ((dialog == null) || !dialog.isShowing()) {
                                LayoutInflater factory2 = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                @SuppressLint("InflateParams") View textEntryView = factory2.inflate(R.layout.alert_dialog_layout, null);
                                Button btnOk = (Button) textEntryView.findViewById(R.id.btn_positive);
                                Button btnCancel = (Button) textEntryView.findViewById(R.id.btn_negative);
                                Button btnCancel2 = (Button) textEntryView.findViewById(R.id.btn_close);
                                TextView txtDialogMessage = (TextView) textEntryView.findViewById(R.id.txt_dialog_message);
                                txtDialogMessage.setText(R.string.labelCourseWriteErrorDialog);
                                btnOk.setVisibility(View.GONE);
                                btnCancel.setVisibility(View.GONE);
                                btnCancel2.setVisibility(View.VISIBLE);
                                btnCancel2.setText(R.string.btnClose);

                                androidx.appcompat.app.AlertDialog.Builder factory = new androidx.appcompat.app.AlertDialog.Builder(AppSettingActivity.this);
                                factory.setView(textEntryView);
                                factory.setCancelable(false);

                                dialog = factory.create();

                                // Its close button is handled by AppSettingDismissListener, which
                                // receives this activity.
                                btnCancel2.setOnClickListener(new AppSettingDismissListener(AppSettingActivity.this));

                                if (dialog != null) {
                                    dialog.show();
                                }
                            }
                        }
                     }
                    });
                } else {
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Hands the edited userSettings to a BleSyncTask. AppSettingCallback
                            // receives the task and the same settings to handle the result.
                            NotificationSettingData settings = userSettings;
                            BleSyncTask syncTask = new BleSyncTask(AppSettingActivity.this, 3);
                            syncTask.notificationSettings = settings;
                            syncTask.listener = new AppSettingCallback(AppSettingActivity.this, syncTask, settings);
                            syncTask.execute();
                        }
                    });
                }
            }
        }
    }
}
