/*
 * Lets the user review and change the brushing courses assigned to three device slots, then push
 * them to the toothbrush over BLE. onCreate builds working copies of three stored courses, records
 * them as drafts in SoundSettingsManager, and registers deviceCallback as the BleManager's
 * secondListener. Slot taps and mode-card taps open other screens for a result; onActivityResult
 * copies the chosen course into the matching field, label and draft, using a BleSyncTask to load
 * the slot's profile. After a write acknowledgement arrives, the callback either shows an error
 * dialog or runs a BleSyncTask that writes all three slots. A disconnect, a hidden app or a device
 * that is not ready all lead to finishFlow.
 */
package jp.zennolor.teeth.doltz.activity;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import app.listeners.CourseCancelClickListener;
import app.listeners.CourseDescriptionDismissListener2;
import app.listeners.CourseDescriptionNextListener;
import app.listeners.CourseStartCallback;
import app.listeners.CourseStartClickListener;
import app.listeners.DialogBaseActivity;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;

import ble.RecordSet;
import analytics.AnalyticsTracker;
import notify.settings.BleSyncTask;
import ble.BleCommandParser;

import java.io.File;
import java.util.Objects;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * Receives app visibility changes from ApplicationCustom so that going to the background is
 * handled like a BLE disconnect.
 */
public class CourseDescription4Activity extends DialogBaseActivity implements ApplicationCustom.ActivityVisibilityListener
{
    public static final int DEFAULT_INDEX = 0;

    /**
     * True when the "firstrun" preference is still set; it picks the header title, shows the skip
     * button, starts a BLE session and chooses where the back, proceed and not-connected paths go.
     */
    public boolean firstRun = false;
    public Button resetButton;
    public Button skipButton;
    public Button applyButton;
    public View mode2Card;
    public View mode3Card;
    public ImageView infoImage1;
    public ImageView infoImage2;
    public ImageView infoImage3;
    public TextView modeOneText;
    public TextView modeTwoText;
    public TextView modeThreeText;
    public TextView customDescText;
    public TextView descText;

    /**
     * Shared BleManager instance, used for session start, readiness checks and for swapping
     * secondListener.
     */
    public BleManager deviceManager = null;
    /**
     * Callback installed as deviceManager.secondListener; onDestroy removes it only while it is
     * still the installed listener.
     */
    public ForwardingListener deviceCallback = null;

    /**
     * Write-error dialog; kept so a second failure does not stack another dialog and so onPause
     * can dismiss it.
     */
    public AlertDialog errorDialog = null;
    /**
     * Confirmation dialog from the apply button; both finishFlow and proceedNext dismiss it if it
     * is showing.
     */
    public AlertDialog confirmDialog = null;

    /**
     * Holds the stored modes and the draftCourse1..3 slots that this screen and the screens it
     * starts share.
     */
    public SoundSettingsManager courseStore = null;
    /**
     * Working course for slot 1; slots 2 and 3 follow below. Each is also stored as the matching
     * draft, so edits to the object reach the draft.
     */
    public BrushingCourse modeOneCourse = null;
    public BrushingCourse modeTwoCourse = null;
    public BrushingCourse modeThreeCourse = null;

    /**
     * Only read on first run, from the launching intent, and passed on to
     * CourseDescription3Activity by proceedNext.
     */
    public int recommendMode;
    /**
     * Read only outside first run; with a ready device it makes proceedNext open
     * CourseSwitchingActivity instead of just finishing.
     */
    public boolean isDeviceSelectSequence = false;
    /**
     * Gates onDataWritten: a matching write result is handled only while this is true, and it is
     * cleared before handling, so each arming handles at most one result.
     */
    public boolean awaitingWriteResult = false;
    /**
     * False between onPause and onResume; finishFlow skips its dialog while false.
     */
    public boolean isActive = true;
    /**
     * When true, onResume calls proceedNext, which clears it again.
     */
    public boolean pendingProceed = false;
    /**
     * Passed to both child screens and refreshed from request-code-1 results when they return
     * data.
     */
    public boolean fromCourseCreate = false;


    /**
     * Any loss of visibility is routed into the BLE callback's disconnect path, which ends in
     * finishFlow.
     */
    @Override
    public final void onVisibilityChanged(final boolean visibile)
    {
        if (visibile == false)
        {
            if (deviceCallback != null)
            {
                deviceCallback.onDisconnected(null);
            }
        }
    }

    /**
     * Only the first-run setup handles back, returning to registration with CLEAR_TOP; otherwise
     * the press is consumed without calling super, so the screen stays.
     */
    @Override
    public final void onBackPressed()
    {
        if (firstRun == true)
        {
            Intent i = new Intent(this, MainUserRegistrationActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_description4);

        resetButton = findViewById(R.id.course_desc4_reset_btn);
        skipButton = findViewById(R.id.course_desc4_skip_btn);
        applyButton = findViewById(R.id.course_desc4_apply_btn);
        mode2Card = findViewById(R.id.card_mode2);
        mode3Card = findViewById(R.id.card_mode3);
        infoImage1 = findViewById(R.id.course_desc4_info1);
        infoImage2 = findViewById(R.id.course_desc4_info2);
        infoImage3 = findViewById(R.id.course_desc4_info3);
        modeOneText = findViewById(R.id.mode1_text);
        modeTwoText = findViewById(R.id.mode2_text);
        modeThreeText = findViewById(R.id.mode3_text);
        customDescText = findViewById(R.id.course_desc4_custom_desc);
        descText = findViewById(R.id.course_desc4_text);

        HeaderWidget headerWidget = findViewById(R.id.course_description4_header);
        ImageView backButton = headerWidget.findViewById(R.id.btn_back);
        headerWidget.setBackBtnVisibility(true);
        backButton.setOnClickListener(new CourseDescriptionNextListener(this));

        // The preference defaults to true, so a missing "firstrun" value counts as first run.
        if (ApplicationCustom.prefs.getBoolean("firstrun", true) == true)
        {
            firstRun = true;
            ApplicationCustom app = (ApplicationCustom) getApplication();
            headerWidget.setTitle(getString(R.string.labelInitialSetting));
        }
        else
        {
            firstRun = false;
            headerWidget.setTitle(getString(R.string.menu_CourseAndMode));
        }

        // Hidden by default; shown again further down only on first run.
        skipButton.setVisibility(View.GONE);

        deviceManager = BleManager.getInstance(getApplicationContext());
        File customDir = new File(getApplicationContext().getFilesDir(), "custom_course");

        courseStore = SoundSettingsManager.getInstance(getApplicationContext());

        try
        {
            // Slot 1 copies the modeWClean course with its modes, but takes the auto-stop time and
            // target time from modeSensitive. Any exception is swallowed, leaving the field and
            // draft as they were.
            BrushingCourse oldTO = courseStore.modeSensitive;
            modeOneCourse = courseStore.modeWClean.copyWithModes(getApplicationContext());
            modeOneCourse.brushingTime = oldTO.brushingTime;
            // The draft is set to the same object before targetTime is written, so the later write
            // is also visible through draftCourse1.
            courseStore.draftCourse1 = modeOneCourse;
            modeOneCourse.modeSource.targetTime = oldTO.modeSource.targetTime;
        }
        catch (Exception ex)
        {
        }

        try
        {
            // Slot 2 is a copy of modeNormal with modeGumCare's brushing and target times, handled
            // like slot 1.
            BrushingCourse oldTO = courseStore.modeGumCare;
            modeTwoCourse = courseStore.modeNormal.copyWithModes(getApplicationContext());
            modeTwoCourse.brushingTime = oldTO.brushingTime;
            courseStore.draftCourse2 = modeTwoCourse;
            modeTwoCourse.modeSource.targetTime = oldTO.modeSource.targetTime;
        }
        catch (Exception ex)
        {
        }

        try
        {
            // Slot 3 is a copy of modeSoft with modeCustom's brushing and target times, handled
            // like slot 1.
            BrushingCourse oldTO = courseStore.modeCustom;
            modeThreeCourse = courseStore.modeSoft.copyWithModes(getApplicationContext());
            modeThreeCourse.brushingTime = oldTO.brushingTime;
            courseStore.draftCourse3 = modeThreeCourse;
            modeThreeCourse.modeSource.targetTime = oldTO.modeSource.targetTime;
        }
        catch (Exception ex)
        {
        }
        Intent intent = getIntent();
        if (firstRun == true)
        {
            skipButton.setVisibility(View.VISIBLE);
            // Only the first-run setup starts a BLE session here and reads the recommended mode;
            // later visits show the alternate description instead.
            deviceManager.startSession();
            recommendMode = intent.getIntExtra("recommendMode", 0);
        }
        else
        {
            descText.setText(getString(R.string.textCourseDesc4_2));
            isDeviceSelectSequence = intent.getBooleanExtra("isDeviceSelectSequence", false);
        }
        // Read on both paths; it is forwarded to CourseChangeActivity and CourseSelectActivity.
        fromCourseCreate = intent.getBooleanExtra("fromCourseCreate", false);

        modeOneText.setText(modeOneCourse.courseName);
        modeTwoText.setText(modeTwoCourse.courseName);
        modeThreeText.setText(modeThreeCourse.courseName);

        skipButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Skipping goes straight to the lecture introduction and detaches the BLE callback
                // before finishing, so no write result reaches this screen.
                Intent i = new Intent(CourseDescription4Activity.this, MainLectureIntroductionActivity.class);
                startActivity(i);
                deviceManager.secondListener = null;
                finish();
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                modeOneText.setText(getString(R.string.modeWCleanDefault));
                // Each working course is reset under its default name with ids 1, 2 and 3,
                // matching what modeIdOf returns for those names.
                modeOneCourse.resetCourse(getString(R.string.modeWCleanDefault), 1);
                modeTwoText.setText(getString(R.string.modeNormalDefault));
                modeTwoCourse.resetCourse(getString(R.string.modeNormalDefault), 2);
                modeThreeText.setText(getString(R.string.modeSoftDefault));
                modeThreeCourse.resetCourse(getString(R.string.modeSoftDefault), 3);
                customDescText.setVisibility(View.GONE);
                AnalyticsTracker.getInstance(getApplicationContext()).logEvent("SET_MODE_COURSE_RESET", "");
            }
        });

        applyButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Disabled so repeated taps cannot open several confirmation dialogs; nothing in
                // this class re-enables it.
                applyButton.setClickable(false);
                LayoutInflater inflater
                        = (LayoutInflater) CourseDescription4Activity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (inflater != null)
                {
                    View confirmDialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);
                    Button startBtn = confirmDialogLayout.findViewById(R.id.btn_positive);
                    Button cancelBtn = confirmDialogLayout.findViewById(R.id.btn_negative);
                    TextView dialogMsg = confirmDialogLayout.findViewById(R.id.txt_dialog_message);
                    // Start-aligned message text for this dialog; the error dialog below keeps the
                    // layout's gravity.
                    dialogMsg.setGravity(Gravity.START);
                    dialogMsg.setText(R.string.labelConfirmDialogMessage);

                    androidx.appcompat.app.AlertDialog.Builder builder
                            = new androidx.appcompat.app.AlertDialog.Builder
                                    (new ContextThemeWrapper
                                    (CourseDescription4Activity.this,
                                            R.style.AlertDialogCustom));
                    builder.setView(confirmDialogLayout);
                    // Not cancelable, so the dialog closes only through its own start or cancel
                    // buttons or through finishFlow and proceedNext.
                    builder.setCancelable(false);

                    confirmDialog = builder.create();

                    startBtn.setOnClickListener(new CourseStartClickListener(CourseDescription4Activity.this));
                    cancelBtn.setOnClickListener(new CourseCancelClickListener(CourseDescription4Activity.this));

                    if (confirmDialog != null)
                    {
                        confirmDialog.show();
                    }
                }
            }
        });

        // The three info images open CourseChangeActivity (request 1); only cards 2 and 3 open
        // CourseSelectActivity (request 2).
        infoImage1.setOnClickListener(slotClickListener);
        infoImage2.setOnClickListener(slotClickListener);
        infoImage3.setOnClickListener(slotClickListener);
        mode2Card.setOnClickListener(modeSelectClickListener);
        mode3Card.setOnClickListener(modeSelectClickListener);

        // The wrapped listener reacts only to write results and disconnects; the other callbacks
        // are left empty.
        deviceCallback = new ForwardingListener(new BleListener()
        {
            // Parser for write results, kept for the life of this callback.
            private RecordSet records = new RecordSet();

            @Override
            public void onDataReceived(String characteristicUuid, byte[] characteristicValue)
            {

            }

            @Override
            public void onDataWritten(String characteristicUuid, byte[] characteristicValue)
            {
                // Takes a hex field from offset 4 of the written value and compares it with the
                // characteristic id; only id "01" with a matching field is treated as the
                // course-write result.
                String recordsUuid = BleCommandParser.hexAt(4, characteristicValue);
                if (recordsUuid != null && "01".equals(characteristicUuid) == true
                        && characteristicUuid.equals(recordsUuid))
                {
                    if (awaitingWriteResult == true)
                    {
                        awaitingWriteResult = false;

                        // A record whose range flag is set counts as a failed write and shows the
                        // error dialog; any other result writes all three slots.
                        if (records.parseRecord(characteristicValue).range == true)
                        {
                            // Show the write error dialog unless it is already showing
                            CourseDescription4Activity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    LayoutInflater inflater
                                            = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    if (inflater != null)
                                    {
                                        if (errorDialog == null || errorDialog.isShowing() == false)
                                        {
                                            View confirmDialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);
                                            Button startBtn = confirmDialogLayout.findViewById(R.id.btn_positive);
                                            Button cancelBtn = confirmDialogLayout.findViewById(R.id.btn_negative);
                                            Button closeBtn = confirmDialogLayout.findViewById(R.id.btn_close);
                                            TextView dialogMsg = confirmDialogLayout.findViewById(R.id.txt_dialog_message);
                                            dialogMsg.setText(R.string.labelCourseWriteErrorDialog);
                                            startBtn.setVisibility(View.GONE);
                                            cancelBtn.setVisibility(View.GONE);
                                            closeBtn.setVisibility(View.VISIBLE);
                                            closeBtn.setText(R.string.btnClose);

                                            androidx.appcompat.app.AlertDialog.Builder builder
                                                    = new androidx.appcompat.app.AlertDialog.Builder(CourseDescription4Activity.this);
                                            builder.setView(confirmDialogLayout);
                                            builder.setCancelable(false);
                                            errorDialog = builder.create();

                                            closeBtn.setOnClickListener
                                                    (new CourseDescriptionDismissListener2(CourseDescription4Activity.this));
                                            errorDialog.show();
                                        }
                                    }
                                }
                            });
                        }
                        else
                        {
                            // Dialog and sync work run on the UI thread because BLE callbacks may
                            // arrive on another thread and both touch views.
                            CourseDescription4Activity.this.runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // One task carries all three slots; each gets the course JSON
                                    // file name and a mode id taken from the label now on screen.
                                    BleSyncTask bleSyncTask = new BleSyncTask(CourseDescription4Activity.this, 1);

                                    String slotOneName = modeOneText.getText().toString();
                                    String slotTwoName = modeTwoText.getText().toString();
                                    String slotThreeName = modeThreeText.getText().toString();

                                    String slotOneJson = modeOneCourse.getJsonFileName(getApplicationContext());
                                    String slotTwoJson = modeTwoCourse.getJsonFileName(getApplicationContext());
                                    String slotThreeJson = modeThreeCourse.getJsonFileName(getApplicationContext());

                                    // Slot 1 gets id 1 only when its label is exactly the
                                    // modeWClean default name, otherwise 6; slots 2 and 3 go
                                    // through modeIdOf, which can also yield 2 to 5.
                                    boolean isSlotOneDefault = slotOneName.equals(getString(R.string.modeWCleanDefault));
                                    int slotOneDefId = isSlotOneDefault ? 1 : 6;

                                    bleSyncTask.configureSlot1
                                            (getApplicationContext()
                                                    , slotOneJson, slotOneDefId);
                                    bleSyncTask.configureSlot2
                                            (getApplicationContext()
                                                    , slotTwoJson, modeIdOf(slotTwoName));
                                    bleSyncTask.configureSlot3
                                            (getApplicationContext()
                                                    , slotThreeJson, modeIdOf(slotThreeName));

                                    // The callback is set before execute so the task can report
                                    // back to this activity.
                                    bleSyncTask.listener = new CourseStartCallback(CourseDescription4Activity.this, bleSyncTask);
                                    // The callback is detached before the sync starts, so further
                                    // BLE events no longer reach this screen.
                                    deviceManager.secondListener = null;
                                    bleSyncTask.execute();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onReady()
            {

            }

            @Override
            public void onError2(int errorCode)
            {

            }

            @Override
            public void onScanStopped()
            {

            }

            @Override
            public void onScanResult(ScanResult device)
            {

            }

            @Override
            public void onConnected(BluetoothDevice device)
            {

            }

            @Override
            public void onDisconnected(BluetoothDevice device)
            {
                // Every disconnect, including one forwarded from onVisibilityChanged, ends in
                // finishFlow.
                finishFlow();
            }
        });

        // The callback is installed last, after every field it reads has been set.
        deviceManager.setHighPriority(true);
        deviceManager.secondListener = deviceCallback;

        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_MODE_COURSE", "");
    }

    /**
     * Request 1 returns from CourseChangeActivity and request 2 from CourseSelectActivity, both
     * started by this screen.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
        {
            // Any returned data refreshes fromCourseCreate, whatever the result code.
            if (data != null)
            {
                fromCourseCreate = data.getBooleanExtra("fromCourseCreate", false);
            }

            // An OK result must carry data and a non-null boxIndex, since a switch on a null
            // String throws NullPointerException.
            if (resultCode == RESULT_OK)
            {
                String boxIndex = data.getStringExtra("boxIndex");
                String courseLabel = data.getStringExtra("courseName");

                // The child screen is expected to have updated the matching draft; only that
                // slot's label and working course are replaced, e.g. boxIndex "2" touches only
                // slot 2.
                switch (boxIndex)
                {
                    case "1":
                        modeOneText.setText(courseLabel);
                        modeOneCourse = courseStore.draftCourse1;
                        break;
                    case "2":
                        modeTwoText.setText(courseLabel);
                        modeTwoCourse = courseStore.draftCourse2;
                        break;
                    case "3":
                        modeThreeText.setText(courseLabel);
                        modeThreeCourse = courseStore.draftCourse3;
                        break;
                    default:
                        break;
                }
            }
            else if (resultCode == 2)
            {
                // Result code 2 reloads all three slots from the drafts, including their names.
                modeOneCourse = courseStore.draftCourse1;
                modeOneText.setText(modeOneCourse.courseName);
                modeTwoCourse = courseStore.draftCourse2;
                modeTwoText.setText(modeTwoCourse.courseName);
                modeThreeCourse = courseStore.draftCourse3;
                modeThreeText.setText(modeThreeCourse.courseName);
            }
        }
        else if (requestCode == 2)
        {
            // The chosen course label is turned into a slot profile by a fresh BleSyncTask, whose
            // profile fields are then copied into the working course.
            if (resultCode == RESULT_OK)
            {
                String courseLabel = data.getStringExtra("courseName");
                String boxIndex = data.getStringExtra("boxIndex");
                BleSyncTask bleSyncTask = new BleSyncTask(CourseDescription4Activity.this, 1);
                // A label counts as a preset when it equals one of the five mode labels; a preset
                // is shown with an auto-stop suffix, while any other label is treated as a custom
                // course file.
                boolean isCoursePreset = courseLabel.equals(getString(R.string.labelModeWClean))
                        || courseLabel.equals(getString(R.string.labelModeNormal))
                        || courseLabel.equals(getString(R.string.labelModeSoft))
                        || courseLabel.equals(getString(R.string.labelModeWGamCare))
                        || courseLabel.equals(getString(R.string.labelModeSensitive));
                String courseName;

                // requireNonNull turns a missing boxIndex into an immediate NullPointerException.
                switch (Objects.requireNonNull(boxIndex))
                {
                    case "1":
                        if (isCoursePreset == true)
                        {
                            // Slot 1 keeps its current brushingTime, so the suffix reflects it;
                            // slots 2 and 3 zero it first.
                            courseName = withAutoStopLabel(courseLabel, modeOneCourse);
                            modeOneText.setText(courseName);
                            modeOneCourse.courseName = courseName;
                        }
                        else
                        {
                            modeOneText.setText(courseLabel);
                            modeOneCourse.courseName = courseLabel;
                            // For custom courses courseName becomes the file name, e.g. label "A"
                            // gives "A.json".
                            courseName = modeOneText.getText().toString() + ".json";
                        }
                        modeOneCourse.updateDefaultModeNum(getApplicationContext());
                        modeOneCourse.updateCustomModeNum(getApplicationContext());
                        // modeIdOf compares exact strings, so a suffixed or ".json" name gets 6
                        // unless it exactly equals one of the five default names.
                        bleSyncTask.configureSlot1(getApplicationContext(),
                                modeOneCourse.getJsonFileName(getApplicationContext()),
                                modeIdOf(courseName));
                        // The loaded profile decides the auto-stop time, and the point flag is
                        // true only when brushingPointInfo is exactly 0x02.
                        modeOneCourse.brushingTime = bleSyncTask.profile1.targetTime;
                        if (bleSyncTask.profile1.brushingPointInfo == 0x02)
                        {
                            modeOneCourse.brushingPointInfo = true;
                        }
                        else
                        {
                            modeOneCourse.brushingPointInfo = false;
                        }
                        modeOneCourse.modeSource = bleSyncTask.profile1;
                        courseStore.draftCourse1 = modeOneCourse;
                        break;
                    case "2":
                        if (isCoursePreset == true)
                        {
                            // Zeroing brushingTime first makes withAutoStopLabel always pick the
                            // first auto-stop item for slot 2, e.g. "Label " + item 0.
                            modeTwoCourse.brushingTime = 0;
                            modeTwoCourse.modeSource = null;
                            courseName = withAutoStopLabel(courseLabel, modeTwoCourse);
                            modeTwoText.setText(courseName);
                            modeTwoCourse.courseName = courseName;
                        }
                        else
                        {
                            modeTwoText.setText(courseLabel);
                            modeTwoCourse.courseName = courseLabel;
                            courseName = modeTwoText.getText().toString() + ".json";
                        }
                        modeTwoCourse.updateDefaultModeNum(getApplicationContext());
                        modeTwoCourse.updateCustomModeNum(getApplicationContext());
                        // A preset slot uses the course's own JSON file name; a custom slot uses
                        // "label.json" with the mode id of the plain label.
                        if (isCoursePreset == true)
                        {
                            bleSyncTask.configureSlot2(getApplicationContext(),
                                    modeTwoCourse.getJsonFileName(getApplicationContext()),
                                    modeIdOf(courseName));
                        }
                        else
                        {
                            // Here courseName already ends in ".json", so it serves as the file
                            // name, while the id comes from the label without the extension.
                            bleSyncTask.configureSlot2(getApplicationContext(),
                                    courseName,
                                    modeIdOf(modeTwoText.getText().toString()));
                        }
                        // As with slot 1, the working course and its draft take their time, point
                        // flag and source profile from the loaded profile.
                        modeTwoCourse.brushingTime = bleSyncTask.profile2.targetTime;
                        if (bleSyncTask.profile2.brushingPointInfo == 0x02)
                        {
                            modeTwoCourse.brushingPointInfo = true;
                        }
                        else
                        {
                            modeTwoCourse.brushingPointInfo = false;
                        }
                        modeTwoCourse.modeSource = bleSyncTask.profile2;
                        courseStore.draftCourse2 = modeTwoCourse;
                        break;
                    case "3":
                        if (isCoursePreset == true)
                        {
                            // Same as slot 2: the auto-stop time is cleared before building the
                            // label, so the first suffix is always used.
                            modeThreeCourse.brushingTime = 0;
                            modeThreeCourse.modeSource = null;
                            courseName = withAutoStopLabel(courseLabel, modeThreeCourse);
                            modeThreeText.setText(courseName);
                            modeThreeCourse.courseName = courseName;
                        }
                        else
                        {
                            modeThreeText.setText(courseLabel);
                            modeThreeCourse.courseName = courseLabel;
                            courseName = modeThreeText.getText().toString() + ".json";
                        }
                        modeThreeCourse.updateDefaultModeNum(getApplicationContext());
                        modeThreeCourse.updateCustomModeNum(getApplicationContext());
                        if (isCoursePreset == true)
                        {
                            bleSyncTask.configureSlot3(getApplicationContext(),
                                    modeThreeCourse.getJsonFileName(getApplicationContext()),
                                    modeIdOf(courseName));
                        }
                        else
                        {
                            bleSyncTask.configureSlot3(getApplicationContext(),
                                    courseName,
                                    modeIdOf(modeThreeText.getText().toString()));
                        }
                        modeThreeCourse.brushingTime = bleSyncTask.profile3.targetTime;
                        if (bleSyncTask.profile3.brushingPointInfo == 0x02)
                        {
                            modeThreeCourse.brushingPointInfo = true;
                        }
                        else
                        {
                            modeThreeCourse.brushingPointInfo = false;
                        }
                        modeThreeCourse.modeSource = bleSyncTask.profile3;
                        courseStore.draftCourse3 = modeThreeCourse;
                        break;
                    default:
                        break;

                }

                // Restore the default settings of a slot whose custom course was turned back into a default one
                if (data.getBooleanExtra("customToDefault", false))
                {
                    // Runs after the profile copy above, so the brushingTime of 0 set here
                    // overrides the value just loaded; unknown boxIndex values change nothing.
                    BrushingCourse defaultedCourse;
                    switch (boxIndex)
                    {
                        case "1":
                            defaultedCourse = modeOneCourse;
                            break;
                        case "2":
                            defaultedCourse = modeTwoCourse;
                            break;
                        case "3":
                            defaultedCourse = modeThreeCourse;
                            break;
                        default:
                            defaultedCourse = null;
                            break;
                    }
                    if (defaultedCourse != null)
                    {
                        defaultedCourse.sequencePosition = 1;
                        defaultedCourse.sequenceSide = 1;
                        defaultedCourse.brushingSequence = 1;
                        defaultedCourse.brushingTime = 0;
                    }
                }
            }
            // Runs for every request-2 return, even a cancelled one, to keep the custom-course
            // note in step with the slot labels.
            updateCustomDescription();
        }

    }

    /**
     * Opens CourseChangeActivity for the tapped slot with request code 1; an unknown view still
     * opens it, but without slot extras.
     */
    public View.OnClickListener slotClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent i = new Intent(CourseDescription4Activity.this, CourseChangeActivity.class);
            //そのまま遷移
            switch (v.getId())
            {
                case R.id.course_desc4_info1:
                    // The tapped image is disabled to block a second launch; onResume re-enables
                    // all three only when the device is ready.
                    infoImage1.setClickable(false);
                    i.putExtra("boxIndex", "1");
                    i.putExtra("courseName", modeOneText.getText().toString());
                    break;
                case R.id.course_desc4_info2:
                    infoImage2.setClickable(false);
                    i.putExtra("boxIndex", "2");
                    i.putExtra("courseName", modeTwoText.getText().toString());
                    // For slots 2 and 3, a customModeNum of 0x06 first reapplies the custom course
                    // so the drafts are current before the change screen opens.
                    if (modeTwoCourse.customModeNum == 0x06)
                    {
                        applyCourseSlot(CourseDescription4Activity.this, 2);
                    }
                    break;
                case R.id.course_desc4_info3:
                    infoImage3.setClickable(false);
                    i.putExtra("boxIndex", "3");
                    i.putExtra("courseName", modeThreeText.getText().toString());
                    if (modeThreeCourse.customModeNum == 0x06)
                    {
                        applyCourseSlot(CourseDescription4Activity.this, 3);
                    }
                    break;
                default:
                    break;
            }
            i.putExtra("fromCourseCreate", fromCourseCreate);
            // The result comes back in onActivityResult under request code 1.
            startActivityForResult(i, 1);
        }
    };

    /**
     * スロットへのcustomコースの再適用
     */
    public static void applyCourseSlot(final CourseDescription4Activity activity, final int selected)
    {
        // Loads "label.json" for slot 2 or 3 into a task profile and copies its time, point flag
        // and profile into the working course and draft; any other slot value does nothing.
        BleSyncTask bleSyncTask = new BleSyncTask(activity, 1);

        if (selected == 2)
        {
            bleSyncTask.configureSlot2
                    (activity.getApplicationContext(),
                            activity.modeTwoText.getText().toString() + ".json",
                            activity.modeIdOf(activity.modeTwoText.getText().toString()));
            activity.modeTwoCourse.brushingTime = bleSyncTask.profile2.targetTime;
            // The point flag is true only for exactly 0x02, the same rule used in
            // onActivityResult.
            if (bleSyncTask.profile2.brushingPointInfo == 0x02)
            {
                activity.modeTwoCourse.brushingPointInfo = true;
            }
            else
            {
                activity.modeTwoCourse.brushingPointInfo = false;
            }
            activity.modeTwoCourse.modeSource = bleSyncTask.profile2;
            activity.courseStore.draftCourse2 = activity.modeTwoCourse;
        }
        else if (selected == 3)
        {
            bleSyncTask.configureSlot3
                    (activity.getApplicationContext(),
                            activity.modeThreeText.getText().toString() + ".json",
                            activity.modeIdOf(activity.modeThreeText.getText().toString()));
            activity.modeThreeCourse.brushingTime = bleSyncTask.profile3.targetTime;
            if (bleSyncTask.profile3.brushingPointInfo == 0x02)
            {
                activity.modeThreeCourse.brushingPointInfo = true;
            }
            else
            {
                activity.modeThreeCourse.brushingPointInfo = false;
            }
            activity.modeThreeCourse.modeSource = bleSyncTask.profile3;
            activity.courseStore.draftCourse3 = activity.modeThreeCourse;
        }
    }

    /**
     * Only cards 2 and 3 use this listener; it passes the slot's current mode label and expects
     * the answer under request code 2.
     */
    public View.OnClickListener modeSelectClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            Intent i = new Intent(CourseDescription4Activity.this, CourseSelectActivity.class);
            switch (v.getId())
            {
                case R.id.card_mode2:
                    i.putExtra("boxIndex", "2");
                    i.putExtra("courseName", modeTwoCourse.getModeLabel(getApplicationContext()));
                    break;
                case R.id.card_mode3:
                    i.putExtra("boxIndex", "3");
                    i.putExtra("courseName", modeThreeCourse.getModeLabel(getApplicationContext()));
                    break;
                default:
                    break;
            }
            i.putExtra("fromCourseCreate", fromCourseCreate);
            startActivityForResult(i, 2);
        }
    };

    /**
     * Appends the course's auto stop label to the given name.
     */
    public final String withAutoStopLabel(final String name, final BrushingCourse course)
    {
        // Maps brushingTime 0 to 3 onto the first four entries of defaultAutoStopSpinnerItem, so
        // the array must hold at least four; e.g. name "N" with time 2 gives "N " plus entry 2.
        String[] autoStopItems = getResources().getStringArray(R.array.defaultAutoStopSpinnerItem);
        int autoStop = course.brushingTime;
        StringBuilder builder;
        String suffix;
        if (autoStop == 0)
        {
            builder = new StringBuilder(name).append(" ");
            suffix = autoStopItems[0];
        }
        else if (autoStop == 1)
        {
            builder = new StringBuilder(name).append(" ");
            suffix = autoStopItems[1];
        }
        else if (autoStop == 2)
        {
            builder = new StringBuilder(name).append(" ");
            suffix = autoStopItems[2];
        }
        else if (autoStop == 3)
        {
            builder = new StringBuilder(name).append(" ");
            suffix = autoStopItems[3];
        }
        else
        {
            // Any other brushingTime, negative or above 3, yields an empty string rather than the
            // bare name.
            return "";
        }
        return builder.append(suffix).toString();
    }

    /**
     * Shows a note naming the custom courses used by slots 2 and 3, or hides it when neither uses
     * one; slot 1 is not checked.
     */
    public final void updateCustomDescription()
    {
        String modeTwoString = modeTwoText.getText().toString();
        String modeThreeString = modeThreeText.getText().toString();
        // A slot counts as custom only when its label is exactly labelCustom followed by " 1" or "
        // 2".
        boolean isModeTwoCustom = modeTwoString.equals(getString(R.string.labelCustom) + " 1")
                || modeTwoString.equals(getString(R.string.labelCustom) + " 2");
        boolean isModeThreeCustom = modeThreeString.equals(getString(R.string.labelCustom) + " 1")
                || modeThreeString.equals(getString(R.string.labelCustom) + " 2");

        if (isModeTwoCustom || isModeThreeCustom)
        {
            String custom1 = "";
            String custom2 = "";
            if (modeTwoString.equals(getString(R.string.labelCustom) + " 1")
                    || modeThreeString.equals(getString(R.string.labelCustom) + " 1"))
            {
                custom1 = getString(R.string.labelCustom) + " 1";
            }

            if (modeTwoString.equals(getString(R.string.labelCustom) + " 2")
                    || modeThreeString.equals(getString(R.string.labelCustom) + " 2"))
            {
                custom2 = getString(R.string.labelCustom) + " 2";
            }
            // The parts always come out in order 1 then 2, whatever slot holds them, with a space
            // only when both are present; if only custom 2 is used, custom1 stays empty.
            String param = (!custom1.equals("")) && (!custom2.equals("")) ? " " : "";
            String text = getString(R.string.info_custom_message1) + custom1 + param
                    + custom2 + getString(R.string.info_custom_message3);

            customDescText.setText(text);
            customDescText.setVisibility(View.VISIBLE);
        }
        else
        {
            customDescText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        // The check keeps a listener installed later by another screen from being cleared.
        if (deviceManager != null && deviceManager.secondListener == deviceCallback)
        {
            deviceManager.secondListener = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onPause()
    {
        super.onPause();
        // Marks the screen inactive so finishFlow shows no dialog while it is in the background; a
        // showing error dialog is dismissed.
        isActive = false;
        if (errorDialog != null)
        {
            if (errorDialog.isShowing() == true)
            {
                errorDialog.dismiss();
            }
        }
    }

    @Override
    public final void onResume()
    {
        super.onResume();
        isActive = true;

        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);

        // Refreshed on every resume because the labels may have changed while a child screen was
        // open.
        updateCustomDescription();

        // Slot taps are enabled only while BLE is ready and ToothbrushSyncActivity.readyToProcess
        // is set; otherwise the screen goes straight to finishFlow.
        if (deviceManager.isReady() == true && ToothbrushSyncActivity.readyToProcess == true)
        {
            infoImage1.setClickable(true);
            infoImage2.setClickable(true);
            infoImage3.setClickable(true);
        }
        else
        {
            finishFlow();
        }

        // Runs after the readiness check, so a flagged proceed still happens after finishFlow has
        // shown its dialog.
        if (pendingProceed == true)
        {
            proceedNext();
        }
    }

    /**
     * Common exit when the device is lost or not ready: closes the confirmation dialog, then shows
     * the not-connected dialog only while active.
     */
    public final void finishFlow()
    {
        if (confirmDialog != null && confirmDialog.isShowing() == true)
        {
            confirmDialog.dismiss();
        }

        // When inactive it returns after dismissing the confirmation dialog; onResume calls this
        // again if the device is still not ready.
        if (isActive == false)
        {
            return;
        }

        showNotConnectedDialog(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dropping the unsaved drafts: settings are reloaded from storage, and a failed
                // load falls back to initDefaults.
                try
                {
                    courseStore.load();
                }
                catch (Exception ex)
                {
                    String message = ex.getLocalizedMessage();
                    courseStore.initDefaults();
                }

                // The first-run setup moves on to the lecture introduction with CLEAR_TOP; later
                // visits just close this screen.
                if (firstRun == true)
                {
                    Intent intent = new Intent(CourseDescription4Activity.this, MainLectureIntroductionActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                else
                {
                    CourseDescription4Activity.this.finish();
                }
            }
        });
    }

    /**
     * Exact match against the five default mode names gives ids 1 to 5, e.g. the modeSoftDefault
     * string gives 3; any other name, including a custom label or a ".json" name, gives 6.
     */
    public final int modeIdOf(final String name)
    {
        if (name.equals(getString(R.string.modeWCleanDefault)) == true)
        {
            return 1;
        }
        else if (name.equals(getString(R.string.modeNormalDefault)) == true)
        {
            return 2;
        }
        else if (name.equals(getString(R.string.modeSoftDefault)) == true)
        {
            return 3;
        }
        else if (name.equals(getString(R.string.modeSensitiveDefault)) == true)
        {
            return 4;
        }
        else if (name.equals(getString(R.string.modeWGumCareDefault)) == true)
        {
            return 5;
        }
        else
        {
            return 6;
        }
    }

    /**
     * Chooses the next screen from firstRun, isDeviceSelectSequence and BLE readiness, logs the
     * event and closes the confirmation dialog.
     */
    public final void proceedNext()
    {

        if (firstRun == true)
        {
            Intent intent = new Intent(CourseDescription4Activity.this, CourseDescription3Activity.class);
            intent.putExtra("recommendMode", recommendMode);
            startActivity(intent);
        }
        else
        {
            // Outside first run, CourseSwitchingActivity opens only when requested by the
            // launching intent and the device is ready; otherwise the screen just closes.
            if (isDeviceSelectSequence == true && deviceManager.isReady() == true)
            {
                Intent intent = new Intent(CourseDescription4Activity.this, CourseSwitchingActivity.class);
                startActivity(intent);
            }
            else
            {
                finish();
            }
        }

        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("DOLTZ_SET_MODE_COURSE", "");

        // Cleared here so a later onResume does not proceed a second time.
        pendingProceed = false;

        if (confirmDialog != null && confirmDialog.isShowing() == true)
        {
            confirmDialog.dismiss();
        }
        // Every path ends by finishing this activity, whether or not a next screen was started.
        finish();
    }
}
