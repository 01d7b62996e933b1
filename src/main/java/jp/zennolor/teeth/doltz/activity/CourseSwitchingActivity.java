/*
 * Shows three brushing courses as radio choices and, once the user confirms a new one, writes it
 * to a connected BLE device through a chain of commands. onCreate sends "01" so the first reply
 * can fill in the radios. Each reply reaches onDataWritten, which stores its command in
 * lastResponse under responseLock, wakes any waiter and posts handleResponse to a private
 * HandlerThread. On a confirmed change the sequence runs "00", then "CF" with the mode, then "FF",
 * with sendWithRetry blocking between steps. After "FF" the chosen index goes into the
 * application's lockState and the screen closes.
 */
package jp.zennolor.teeth.doltz.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;


import analytics.AnalyticsTracker;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;

import com.panasonic.oraldoltz.R;

import androidx.core.content.ContextCompat;

import app.course.BrushingCourse;
import app.course.SoundSettingsManager;

import java.util.Timer;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import ble.PacketParser;
import ble.RecordSet;

import notify.settings.SequenceCounter;

import app.listeners.CourseSwitchingApplyTask;
import app.listeners.CourseSwitchingCancelListener;
import app.listeners.CourseSwitchingDialogClickListener;
import app.listeners.CourseSwitchingDismissListener;
import app.listeners.CourseSwitchingFinishListener;
import app.listeners.CourseSwitchingRadioUpdater;
import app.listeners.DelayedRunTask;
import app.listeners.DialogBaseActivity;

import ble.BleCommandParser;

public class CourseSwitchingActivity extends DialogBaseActivity implements BleListener, ApplicationCustom.ActivityVisibilityListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Not read anywhere in this class.
     */
    public static final int DEFAULT_INDEX = 0;
    public androidx.appcompat.app.AlertDialog confirmDialog = null;
    /**
     * Selected course set by onCheckedChanged: 1, 2 or 3 for the three radios, and 0 until one is
     * picked. Unchecking a radio leaves it unchanged.
     */
    public int modeIndex = 0;
    /**
     * Compared with modeIndex before writing. When they are equal, no BLE write happens and the
     * screen just records lockState and closes.
     */
    public int savedModeIndex = 0;
    public RadioButton mode1Radio;
    public RadioButton mode2Radio;
    public RadioButton mode3Radio;
    public Button nextButton;
    public TextView mode1Label;
    public TextView mode2Label;
    public TextView mode3Label;
    public TextView titleView;
    public TextView descriptionText2;
    public BleManager bleController = null;
    /**
     * Lets only the first matching "01" reply update the radios, so later "01" replies during a
     * write do not overwrite the user's pick.
     */
    public boolean isFirst = true;
    /**
     * Gates the write branch of handleResponse and ends sendWithRetry loops. It is set when the
     * progress dialog appears and cleared in onStop.
     */
    public boolean isWriteExecute = false;
    /**
     * Background thread whose Looper backs handler. handleResponse and the blocking retry waits
     * run here, off the UI thread.
     */
    public HandlerThread mHandlerThread = new HandlerThread("onCharacteristicChangedResultThread");
    public Handler handler;
    /**
     * Guards lastResponse. sendWithRetry waits on this monitor, and onDataWritten notifies it.
     */
    public final Object responseLock = new Object();
    /**
     * Command of the latest reply, or empty while none has arrived since the last clear. Senders
     * clear it before each send so an older reply cannot end the next wait.
     */
    public String lastResponse = "";
    /**
     * Counts default-key resends. It is reset only before the "00" wait, so that wait and the
     * later "CF" wait share one budget.
     */
    public int retryCount = 0;
    public androidx.appcompat.app.AlertDialog errorDialog = null;
    /**
     * Only read and cleared here. When true, the next matching "01" reply opens either the error
     * dialog or the write flow in onDataWritten.
     */
    public boolean isBleIdResponsed = false;
    /**
     * Makes the listener reinstall in onCheckedChanged happen only on the first radio change.
     */
    public boolean modeSelectionSent = false;
    public RecordSet responseParser = new RecordSet();
    private ForwardingListener forwardingListener = null;

    /**
     * Runs on the handler thread for every reply posted by onDataWritten and does nothing while
     * the connection is not ready. Any exception it throws, such as a retry limit, is caught by
     * that runnable, which finishes the screen if still connected.
     */
    public static void handleResponse(CourseSwitchingActivity courseSwitchingActivity, String command, byte[] data) throws Exception {
        if (courseSwitchingActivity.bleController.isReady()) {
            // The command code is read out of the packet at position 4 and must equal command for
            // the "01" and "00" branches.
            String responseCommand = BleCommandParser.hexAt(4, data);
            if (true == "01".equals(command) && command.equals(responseCommand)) {
                // The record is parsed even when isFirst is already false and the method returns
                // just after.
                PacketParser record = courseSwitchingActivity.responseParser.parseRecord(data);
                if (!courseSwitchingActivity.isFirst) {
                    return;
                }
                courseSwitchingActivity.isFirst = false;
                // Radio updates must happen on the UI thread because this method runs on the
                // handler thread.
                courseSwitchingActivity.runOnUiThread(new CourseSwitchingRadioUpdater(courseSwitchingActivity, record));
            }
            if (courseSwitchingActivity.isWriteExecute) {
                if (true == "00".equals(command) && command.equals(responseCommand)) {
                    // Payload is the mode digit followed by zeros, so modeIndex 3 gives a string
                    // beginning "3".
                    String mode = new StringBuilder("").append(courseSwitchingActivity.modeIndex).append("00000000000000000000000").toString();
                    courseSwitchingActivity.lastResponse = "";
                    courseSwitchingActivity.bleController.sendCommandWithData("CF", mode);
                    // Blocks this handler thread for up to a second per attempt until any reply is
                    // stored. Queued handleResponse runs wait behind it, but the wake-up still
                    // comes because onDataWritten sets lastResponse before posting.
                    courseSwitchingActivity.sendWithRetry("CF");
                } else if (true == "CF".equals(command)) {
                    courseSwitchingActivity.lastResponse = "";
                    courseSwitchingActivity.bleController.sendCommandWithData("FF", "000000000000000000000000");
                    CourseSwitchingApplyTask courseSwitchingApplyTask = new CourseSwitchingApplyTask(courseSwitchingActivity);
                    // Cancelling the old timer and installing pendingTask and the new timer happen
                    // under the activity's monitor. This way DelayedRunTask is scheduled 300 ms
                    // out with CourseSwitchingApplyTask as the pending work.
                    synchronized (courseSwitchingActivity) {
                        courseSwitchingActivity.cancelTimer();
                        courseSwitchingActivity.pendingTask = courseSwitchingApplyTask;
                        courseSwitchingActivity.timer = new Timer();
                        courseSwitchingActivity.timer.schedule(new DelayedRunTask(courseSwitchingActivity), 300);
                    }
                } else if (true == "FF".equals(command)) {
                    // Last step of the write. It calls cancelTimer, the same call the "CF" step
                    // makes before scheduling, then drops the high priority set when the write
                    // began.
                    courseSwitchingActivity.cancelTimer();
                    courseSwitchingActivity.bleController.setHighPriority(false);
                    ((ApplicationCustom) courseSwitchingActivity.getApplication()).lockState = courseSwitchingActivity.modeIndex;
                    if (courseSwitchingActivity.bleController.isReady()) {
                        courseSwitchingActivity.finish();
                    }
                }
            }
        }
    }

    /**
     * Failure path used by the background runnables. It closes the screen only while connected,
     * and otherwise leaves it open.
     */
    public static void finishIfReady(CourseSwitchingActivity courseSwitchingActivity) {
        if (courseSwitchingActivity.bleController.isReady()) {
            courseSwitchingActivity.finish();
        }
    }

    /**
     * Called from onResume, onDisconnected and when the app becomes invisible. It checks the
     * shared BleManager instance directly and shows the not-connected dialog only when that
     * instance is not ready. The dialog's button closes any open confirm dialog and then finishes
     * the screen.
     */
    public final void checkConnection() {
        if (BleManager.getInstance(getApplicationContext()).isReady()) {
            return;
        }
        showNotConnectedDialog(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Dialog dialog = CourseSwitchingActivity.this.confirmDialog;
                if (dialog != null && dialog.isShowing()) {
                    CourseSwitchingActivity.this.confirmDialog.dismiss();
                }
                CourseSwitchingActivity.this.finish();
            }
        });
    }

    // Waits for a response to the given command, resending the default key while none arrives.
    public final void sendWithRetry(String command) throws Exception {
        // attempt counts the one-second waits in this call, up to six.
        int attempt = 0;
        while (attempt < 6) {
            try {
                // Both checks are repeated before every wait, so onStop or a dropped link ends the
                // loop quietly without throwing.
                if (!this.isWriteExecute) {
                    return;
                }
                if (!this.bleController.isReady()) {
                    return;
                }
                synchronized (this.responseLock) {
                    // The wait is timed. A reply that came in just before it began is still seen
                    // by the check below, only up to a second late.
                    this.responseLock.wait(1000L);
                }
            } catch (InterruptedException e) {
                break;
            }
            synchronized (this.responseLock) {
                // Any non-empty reply counts, whatever its command. Example with retryCount 0 at
                // entry: five silent seconds give five resends and retryCount 5, and the sixth
                // silent second throws "RetryAll".
                if (this.lastResponse.length() <= 0) {
                    if (this.retryCount >= 5) {
                        throw new Exception("RetryAll");
                    }
                    // Before resending during the "00" wait, the shared sequence counter is rolled
                    // back to its last value.
                    if (command.equals("00")) {
                        SequenceCounter sequenceCounter = SequenceCounter.getInstance();
                        sequenceCounter.sequence = sequenceCounter.lastSequence;
                    }
                    this.bleController.sendDefaultKey();
                    this.retryCount++;
                    attempt++;
                    continue;
                }
                // Consumes the reply so the next wait starts empty.
                this.lastResponse = "";
            }
            break;
        }
        if (attempt >= 6) {
            throw new Exception("Retry");
        }
    }

    /**
     * Sets the label text to the course name and picks a background drawable from the first mode
     * test that matches, in the order shown. Courses matching none get the custom drawable. The
     * text color is the same in every branch.
     */
    public final void applyModeStyle(TextView textView, BrushingCourse brushingCourse) {
        textView.setText(brushingCourse.courseName);
        Resources resources = getResources();
        if (brushingCourse.isWCleanMode(getApplicationContext())) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
            textView.setBackground(resources.getDrawable(R.drawable.wclean_mode_corners, null));
        } else if (brushingCourse.isNormalMode(getApplicationContext())) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
            textView.setBackground(resources.getDrawable(R.drawable.normal_mode_corners, null));
        } else if (brushingCourse.isSoftMode(getApplicationContext())) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
            textView.setBackground(resources.getDrawable(R.drawable.soft_mode_corners, null));
        } else if (brushingCourse.isSensitiveMode(getApplicationContext())) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
            textView.setBackground(resources.getDrawable(R.drawable.sensitive_mode_corners, null));
        } else if (brushingCourse.isWGumCareMode(getApplicationContext())) {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
            textView.setBackground(resources.getDrawable(R.drawable.wgumcare_mode_corners, null));
        } else {
            textView.setTextColor(ContextCompat.getColor(this, R.color.base1));
            textView.setBackground(resources.getDrawable(R.drawable.custom_mode_corners, null));
        }
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = compoundButton.getId();
        if (id != R.id.course_switching_mode1_radio) {
            if (id != R.id.course_switching_mode2_radio) {
                if (id == R.id.course_switching_mode3_radio) {
                    if (!isChecked) {
                        this.mode3Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                        this.mode3Radio.setChecked(false);
                    } else {
                        this.mode1Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                        this.mode2Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                        this.mode3Radio.setBackground(getDrawable(R.drawable.radio_btn_selected));
                        this.mode1Radio.setChecked(false);
                        this.mode2Radio.setChecked(false);
                        this.modeIndex = 3;
                    }
                }
            } else if (!isChecked) {
                this.mode2Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                this.mode2Radio.setChecked(false);
            } else {
                this.mode1Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                this.mode2Radio.setBackground(getDrawable(R.drawable.radio_btn_selected));
                this.mode3Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                this.mode1Radio.setChecked(false);
                this.mode3Radio.setChecked(false);
                this.modeIndex = 2;
            }
        } else if (isChecked) {
            this.mode1Radio.setBackground(getDrawable(R.drawable.radio_btn_selected));
            this.mode2Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
            this.mode3Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
            this.mode2Radio.setChecked(false);
            this.mode3Radio.setChecked(false);
            this.modeIndex = 1;
        } else {
            this.mode1Radio.setBackground(getDrawable(R.drawable.radio_btn_unselected));
            this.mode1Radio.setChecked(false);
        }
        // Any change, even an uncheck, enables the next button.
        this.nextButton.setEnabled(true);
        // On the first change only, a new ForwardingListener replaces secondListener. If the
        // manager's connection reports connecting, a session is started.
        if (!this.modeSelectionSent) {
            this.modeSelectionSent = true;
            if (this.bleController.getDevice() != null) {
                BleManager bleManager = this.bleController;
                this.forwardingListener = new ForwardingListener(this);
                bleManager.secondListener = this.forwardingListener;
                ble.BleManager connection = bleManager.connection;
                if (true == (connection != null ? connection.connecting : false)) {
                    bleManager.startSession();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_course_switching);
        // The thread must be started before getLooper is called for the handler.
        this.mHandlerThread.start();
        this.handler = new Handler(this.mHandlerThread.getLooper());
        SoundSettingsManager soundSettingsManager = SoundSettingsManager.getInstance(getApplicationContext());
        BrushingCourse firstCourse = soundSettingsManager.modeSensitive;
        BrushingCourse secondCourse = soundSettingsManager.modeGumCare;
        BrushingCourse thirdCourse = soundSettingsManager.modeCustom;
        HeaderWidget headerWidget = (HeaderWidget) findViewById(R.id.course_switching_header);
        this.header = headerWidget;
        ((ImageView) headerWidget.findViewById(R.id.btn_back)).setOnClickListener(new CourseSwitchingFinishListener(this));
        this.titleView = (TextView) findViewById(R.id.textTitle1);
        this.nextButton = (Button) findViewById(R.id.course_switching_next);
        this.mode1Label = (TextView) findViewById(R.id.course_switching_mode1);
        this.mode2Label = (TextView) findViewById(R.id.course_switching_mode2);
        this.mode3Label = (TextView) findViewById(R.id.course_switching_mode3);
        this.mode1Radio = (RadioButton) findViewById(R.id.course_switching_mode1_radio);
        this.mode2Radio = (RadioButton) findViewById(R.id.course_switching_mode2_radio);
        this.mode3Radio = (RadioButton) findViewById(R.id.course_switching_mode3_radio);
        TextView descriptionText = (TextView) findViewById(R.id.course_switching_desc_text);
        this.descriptionText2 = (TextView) findViewById(R.id.course_switching_desc_text_2);
        // Label 1 shows modeSensitive, label 2 modeGumCare and label 3 modeCustom.
        applyModeStyle(this.mode1Label, firstCourse);
        applyModeStyle(this.mode2Label, secondCourse);
        applyModeStyle(this.mode3Label, thirdCourse);
        String secondName = secondCourse.courseName;
        String thirdName = thirdCourse.courseName;
        // The note is shown when course 2 is named as custom label plus " 1", or course 3 as
        // custom label plus " 2".
        boolean equals = secondName.equals(getString(R.string.labelCustom) + " 1");
        boolean equals2 = thirdName.equals(getString(R.string.labelCustom) + " 2");
        if (equals || equals2) {
            String string = getString(R.string.info_custom_message1);
            // With both matches the note reads message1, message2, " 1 ", message2, " 2", then
            // message3. With one match only that number's part is added.
            if (equals && equals2) {
                StringBuilder builder = new StringBuilder(string);
                builder.append(getString(R.string.info_custom_message2));
                builder.append(" 1 ");
                builder.append(getString(R.string.info_custom_message2));
                builder.append(" 2");
                string = builder.toString();
            } else if (equals) {
                StringBuilder builder = new StringBuilder(string);
                builder.append(getString(R.string.info_custom_message2));
                builder.append(" 1");
                string = builder.toString();
            } else if (equals2) {
                StringBuilder builder = new StringBuilder(string);
                builder.append(getString(R.string.info_custom_message2));
                builder.append(" 2");
                string = builder.toString();
            }
            StringBuilder builder = new StringBuilder(string);
            builder.append(getString(R.string.info_custom_message3));
            this.descriptionText2.setText(builder.toString());
            // 0 is View.VISIBLE.
            this.descriptionText2.setVisibility(0);
        }
        this.mode1Radio.setOnCheckedChangeListener(this);
        this.mode2Radio.setOnCheckedChangeListener(this);
        this.mode3Radio.setOnCheckedChangeListener(this);
        getIntent();
        this.titleView.setTextAppearance(R.style.MiddleLabel12);
        this.titleView.setText(getString(R.string.courseSwitchingTitle));
        // Stays disabled until a radio change enables it in onCheckedChanged.
        this.nextButton.setEnabled(false);
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Made unclickable at once so repeated taps cannot open more than one confirm
                // dialog.
                CourseSwitchingActivity.this.nextButton.setClickable(false);
                CourseSwitchingActivity courseSwitchingActivity = CourseSwitchingActivity.this;
                LayoutInflater layoutInflater = (LayoutInflater) courseSwitchingActivity.getSystemService("layout_inflater");
                if (layoutInflater != null) {
                    View inflate = layoutInflater.inflate(R.layout.alert_dialog_layout, null);
                    Button button = (Button) inflate.findViewById(R.id.btn_positive);
                    Button button2 = (Button) inflate.findViewById(R.id.btn_negative);
                    TextView textView = (TextView) inflate.findViewById(R.id.txt_dialog_message);
                    // 8388611 is Gravity.START, which left-aligns the message in left-to-right
                    // layouts.
                    textView.setGravity(8388611);
                    textView.setText(R.string.labelConfirmDialogMessage);
                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(new ContextThemeWrapper(courseSwitchingActivity, R.style.AlertDialogCustom));
                    builder.setView(inflate);
                    // Not cancelable, so the dialog closes only through its two buttons'
                    // listeners.
                    builder.setCancelable(false);
                    courseSwitchingActivity.confirmDialog = builder.create();
                    button.setOnClickListener(new CourseSwitchingDialogClickListener(courseSwitchingActivity));
                    button2.setOnClickListener(new CourseSwitchingCancelListener(courseSwitchingActivity));
                    Dialog dialog = courseSwitchingActivity.confirmDialog;
                    if (dialog != null) {
                        dialog.show();
                    }
                }
            }
        });
        BleManager bleManager = BleManager.getInstance(getApplicationContext());
        this.bleController = bleManager;
        // Installs the listener before sending "01" so the reply is routed here. handleResponse
        // then fills the radios once through isFirst.
        this.forwardingListener = new ForwardingListener(this);
        bleManager.secondListener = this.forwardingListener;
        if (bleManager.getDevice() != null) {
            this.bleController.sendKey("01");
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Closes the write error dialog when the screen leaves the foreground.
        Dialog dialog = this.errorDialog;
        if (dialog != null && dialog.isShowing()) {
            this.errorDialog.dismiss();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);
        checkConnection();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Clearing this stops a running sendWithRetry loop at its next pass and turns off the
        // write branch of handleResponse.
        this.isWriteExecute = false;
        dismissMessageDialog();
    }

    @Override
    public final void onDestroy() {
        // Clears the manager's listener only if it still points to this screen's own one, so a
        // listener installed later is left in place.
        if (this.bleController != null && this.bleController.secondListener == this.forwardingListener) {
            this.bleController.secondListener = null;
        }
        // quitSafely lets messages already due run before the thread's Looper stops.
        this.mHandlerThread.quitSafely();
        super.onDestroy();
    }

    /**
     * Only onDataWritten, onDisconnected and onVisibilityChanged act. The other callbacks exist
     * for the interfaces and do nothing here.
     */
    @Override
    public final void onConnected(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public final void onDataReceived(String command, byte[] data) {
    }

    @Override
    public final void onDataWritten(final String command, final byte[] data) {
        String responseCommand = BleCommandParser.hexAt(4, data);
        // Acts only on an "01" reply whose packet code matches, and only while isBleIdResponsed is
        // set. Clearing that flag makes this branch run once per setting.
        if (responseCommand != null && (true == "01".equals(command) && command.equals(responseCommand) && true == this.isBleIdResponsed)) {
            this.isBleIdResponsed = false;
            // The range flag of the parsed record picks the branch: the error dialog when true,
            // the write flow when false.
            runOnUiThread(this.responseParser.parseRecord(data).range ? new Runnable() {
                @Override
                public final void run() {
                    CourseSwitchingActivity courseSwitchingActivity = CourseSwitchingActivity.this;
                    LayoutInflater layoutInflater = (LayoutInflater) courseSwitchingActivity.getSystemService("layout_inflater");
                    if (layoutInflater != null) {
                        Dialog dialog = courseSwitchingActivity.errorDialog;
                        // Skips building a second error dialog while one is already showing.
                        if (dialog == null || !dialog.isShowing()) {
                            View inflate = layoutInflater.inflate(R.layout.alert_dialog_layout, null);
                            Button button = (Button) inflate.findViewById(R.id.btn_positive);
                            Button button2 = (Button) inflate.findViewById(R.id.btn_negative);
                            Button button3 = (Button) inflate.findViewById(R.id.btn_close);
                            ((TextView) inflate.findViewById(R.id.txt_dialog_message)).setText(R.string.labelCourseWriteErrorDialog);
                            button.setVisibility(8);
                            button2.setVisibility(8);
                            button3.setVisibility(0);
                            button3.setText(R.string.btnClose);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(courseSwitchingActivity);
                            builder.setView(inflate);
                            builder.setCancelable(false);
                            courseSwitchingActivity.errorDialog = builder.create();
                            button3.setOnClickListener(new CourseSwitchingDismissListener(courseSwitchingActivity));
                            courseSwitchingActivity.errorDialog.show();
                        }
                    }
                }
            } : new Runnable() {
                @Override
                public final void run() {
                    CourseSwitchingActivity courseSwitchingActivity = CourseSwitchingActivity.this;
                    // Set before the progress dialog so handleResponse and sendWithRetry take part
                    // from now on.
                    courseSwitchingActivity.isWriteExecute = true;
                    if (!courseSwitchingActivity.isFinishing()) {
                        // Any older message dialog is closed first so dialogs do not stack.
                        courseSwitchingActivity.dismissMessageDialog();
                        final int messageRes = R.string.labelBleWriteMessage;
                        LayoutInflater layoutInflater = (LayoutInflater) courseSwitchingActivity.getSystemService("layout_inflater");
                        if (layoutInflater != null) {
                            View inflate = layoutInflater.inflate(R.layout.alert_dialog_layout, null);
                            Button button = (Button) inflate.findViewById(R.id.btn_positive);
                            Button button2 = (Button) inflate.findViewById(R.id.btn_negative);
                            Button button3 = (Button) inflate.findViewById(R.id.btn_close);
                            ((TextView) inflate.findViewById(R.id.txt_dialog_message)).setText(messageRes);
                            // Codes 8 and 0 are View.GONE and View.VISIBLE. With all three buttons
                            // gone and cancelable off, this dialog cannot be closed by the user.
                            button.setVisibility(8);
                            button2.setVisibility(8);
                            button3.setVisibility(8);
                            button3.setText(R.string.btnCancel2);
                            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(courseSwitchingActivity);
                            builder.setView(inflate);
                            builder.setCancelable(false);
                            courseSwitchingActivity.messageDialog = builder.create();
                            courseSwitchingActivity.messageDialog.show();
                        }
                    }
                    if (true == CourseSwitchingActivity.this.bleController.isReady()) {
                        CourseSwitchingActivity courseSwitchingActivity2 = CourseSwitchingActivity.this;
                        // Example: savedModeIndex 2 with modeIndex 3 starts the write; both 2
                        // skips to the lockState update below and closes at once.
                        if (courseSwitchingActivity2.savedModeIndex != courseSwitchingActivity2.modeIndex) {
                            courseSwitchingActivity2.bleController.setHighPriority(true);
                            CourseSwitchingActivity.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    CourseSwitchingActivity courseSwitchingActivity3 = CourseSwitchingActivity.this;
                                    // Reset the retry budget and clear lastResponse before the
                                    // first send, so only a fresh reply ends the "00" wait.
                                    courseSwitchingActivity3.retryCount = 0;
                                    courseSwitchingActivity3.lastResponse = "";
                                    courseSwitchingActivity3.bleController.sendDefaultKey();
                                    try {
                                        CourseSwitchingActivity.this.sendWithRetry("00");
                                    } catch (Exception e) {
                                        CourseSwitchingActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public final void run() {
                                                Dialog dialog = CourseSwitchingActivity.this.confirmDialog;
                                                if (dialog != null && dialog.isShowing()) {
                                                    CourseSwitchingActivity.this.confirmDialog.dismiss();
                                                }
                                                CourseSwitchingActivity.finishIfReady(CourseSwitchingActivity.this);
                                            }
                                        });
                                    }
                                }
                            });
                            // Returning keeps the screen open. From here it closes through
                            // handleResponse's "FF" step or a failure path.
                            return;
                        }
                    }
                    // Reached when the link is not ready or the course is unchanged. The current
                    // index is stored directly and the screen closes.
                    ApplicationCustom application = (ApplicationCustom) CourseSwitchingActivity.this.getApplication();
                    CourseSwitchingActivity courseSwitchingActivity2 = CourseSwitchingActivity.this;
                    application.lockState = courseSwitchingActivity2.modeIndex;
                    Dialog dialog = courseSwitchingActivity2.confirmDialog;
                    if (dialog != null && dialog.isShowing()) {
                        CourseSwitchingActivity.this.confirmDialog.dismiss();
                    }
                    CourseSwitchingActivity.this.finish();
                }
            });
        }
        // Every reply, matching or not, is stored and wakes all waiters. This is what ends each
        // wait in sendWithRetry.
        synchronized (this.responseLock) {
            this.lastResponse = command;
            this.responseLock.notifyAll();
        }
        this.handler.post(new Runnable() {
            @Override
            public final void run() {
                try {
                    // Runs behind any wait in progress on the same thread, so replies are handled
                    // one at a time and in order.
                    CourseSwitchingActivity.handleResponse(CourseSwitchingActivity.this, command, data);
                } catch (Exception e) {
                    CourseSwitchingActivity.finishIfReady(CourseSwitchingActivity.this);
                }
            }
        });
    }

    @Override
    public final void onDisconnected(BluetoothDevice bluetoothDevice) {
        // A dropped link shows the not-connected dialog if the manager is no longer ready.
        checkConnection();
    }

    @Override
    public final void onError2(int errorCode) {
    }

    @Override
    public final void onReady() {
    }

    @Override
    public final void onScanResult(ScanResult scanResult) {
    }

    @Override
    public final void onScanStopped() {
    }

    @Override
    public final void onVisibilityChanged(boolean isVisible) {
        // Only the switch to not visible triggers a connection check; becoming visible again
        // relies on onResume.
        if (!isVisible) {
            checkConnection();
        }
    }
}
