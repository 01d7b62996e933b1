/*
 * Reads a toothbrush's three stored brushing courses over Bluetooth LE as a chain of request and
 * reply commands, then reconciles them with the courses the app expects. onDataReceived2 handles
 * each reply by its command code, C1 through CB and then CC on some models. Each handled reply
 * parses into a frameSet parser, is kept in a field, and leads to the next code being sent with
 * sendKey and then waitAndSend, which resends until onAcknowledged clears lastCommand.
 * advanceProgress lets the chain move only forward, and at CB every stored payload is compared
 * with the targets and saved custom profiles to set the ApplicationCustom in-sync flags, course
 * names and mode sources. A read ends with readStatus, and the zone target and current courses
 * plus soundSettingsManager must be assigned before the first C1 reply, because the constructor
 * leaves them null.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import app.listeners.DialogBaseActivity;
import app.ble.BleManager;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import ble.FrameHeader;
import ble.PackedBitsA;
import ble.PackedBitsB;
import ble.PayloadEight;
import ble.PayloadEleven;
import ble.PayloadFive;
import ble.PayloadFour;
import ble.PayloadNine;
import ble.PayloadOne;
import ble.PayloadSeven;
import ble.PayloadSix;
import ble.PayloadTen;
import ble.PayloadThree;
import ble.PayloadTwo;
import ble.RecordSet;
import androidx.core.content.ContextCompat;
import preference.PreferenceStore;
import ble.BleCommandParser;
import notify.settings.SequenceCounter;
import profile.UserProfileKey;
import app.course2.TeethState;
import app.brushing.CourseStore;

@SuppressLint("Registered")
public class ToothbrushSyncActivity extends DialogBaseActivity
{
    /**
     * Mode numbers of the three courses as reported in the C1 reply. Mode 6 is the only value that
     * leads to reading C2 to CB and to the detailed per-zone comparison at CB.
     */
    public int firstZoneMode;
    public int secondZoneMode;
    public int thirdZoneMode;
    /**
     * Courses the app expects on the brush. Their defaultModeNum is compared with the reported
     * modes at C1 and at CB, and they are dereferenced from the first reply on.
     */
    public BrushingCourse firstZoneTarget;
    public BrushingCourse secondZoneTarget;
    public BrushingCourse thirdZoneTarget;
    /**
     * Custom profiles for each zone. They are loaded from the target's JSON in C2 to C4 when both
     * the reported and target mode are 6, or built from brush data at CB. The check helpers read
     * them, so a zone's profile must exist before any helper runs for that zone.
     */
    public TeethState firstZoneProfile;
    public TeethState secondZoneProfile;
    public TeethState thirdZoneProfile;
    /**
     * Line data for each zone from C2, C3 and C4. Each holds channelsA, channelsB and channelsC
     * arrays that are compared with a profile's upperLine, lowerLine and awase.
     */
    public PayloadTwo firstZoneSensorData;
    public PayloadThree secondZoneSensorData;
    public PayloadFour thirdZoneSensorData;
    /**
     * Per-zone values from C5 through C9, with one field or group per zone. They are only stored
     * as they arrive, so all of them are present when CB runs the comparisons.
     */
    public PayloadFive sensorFlags;
    public PayloadSix modeCounts;
    public PayloadSeven sensorSummary;
    public PayloadEight angleData;
    public PayloadNine pressureData;
    /**
     * Tooth grids from CA and CB. Each has 32 bits plus valueA and valueB, which saveZoneProfile
     * and the mismatch path at CB read.
     */
    public PackedBitsA secondZoneGrid;
    public PackedBitsB thirdZoneGrid;
    /**
     * Courses describing what the brush actually holds. The C1 and CB steps write modes, brushing
     * times, names and mode sources into them, and applyZone then updates their mode numbers.
     */
    public BrushingCourse firstZoneCurrent;
    public BrushingCourse secondZoneCurrent;
    public BrushingCourse thirdZoneCurrent;
    /**
     * Monitor shared by waitAndSend and onAcknowledged. lastCommand is checked and cleared while
     * holding it.
     */
    public final Object lock = new Object();
    /**
     * Code of the command waiting for acknowledgement. The empty string means it has been
     * acknowledged, and that is the condition that ends waitAndSend early.
     */
    public String lastCommand = "";
    public RecordSet sensorBuffer;
    /**
     * Set by stopWorker and never reset by the code here. Once it is true, replies are dropped and
     * waitAndSend throws.
     */
    public Boolean cancelled;
    public HandlerThread workerThread;
    public Handler workerHandler;
    /**
     * Highest step accepted by advanceProgress. It starts at 0, so step 2 from the first C1 reply
     * is allowed, and it only grows.
     */
    public int progressStage;
    public BleManager bleManager;
    /**
     * Holds one parser per reply type. C1 calls initParsers on it, and every later reply parses
     * into the parsers prepared there.
     */
    public RecordSet frameSet;
    public SoundSettingsManager soundSettingsManager;

    /**
     * Static, so it is shared across instances. It is set to true each time a read finishes, on
     * either the status-only path or the CC path.
     */
    public static boolean readyToProcess = true;

    /**
     * Leaves every course, profile and payload reference null and the progress at step 0. Only the
     * two record sets and the cancel flag get usable starting values.
     */
    public ToothbrushSyncActivity() {
        bleManager = null;
        firstZoneTarget = null;
        secondZoneTarget = null;
        thirdZoneTarget = null;
        firstZoneCurrent = null;
        secondZoneCurrent = null;
        thirdZoneCurrent = null;
        firstZoneProfile = null;
        secondZoneProfile = null;
        thirdZoneProfile = null;
        firstZoneSensorData = null;
        secondZoneSensorData = null;
        thirdZoneSensorData = null;
        sensorFlags = null;
        modeCounts = null;
        sensorSummary = null;
        angleData = null;
        pressureData = null;
        secondZoneGrid = null;
        thirdZoneGrid = null;
        sensorBuffer = new RecordSet();
        cancelled = false;
        progressStage = 0;
        frameSet = new RecordSet();
        soundSettingsManager = null;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The BleManager is taken here, so nothing can be sent before onCreate has run.
        bleManager = BleManager.getInstance(this.getApplicationContext());
    }

    /**
     * Synchronized on the activity rather than on lock. It marks the read cancelled before
     * quitting the thread, so a waitAndSend loop sees cancelled at its next check and throws. With
     * no thread it does nothing, and cancelled keeps its value.
     */
    public final synchronized void stopWorker() {
        if (this.workerThread != null) {
            this.cancelled = true;
            this.workerThread.quitSafely();
            this.workerThread = null;
            this.workerHandler = null;
        }
    }

    /**
     * Handles one reply from the brush. The command code is read by BleCommandParser.hexAt at
     * offset 4 of the bytes, and codes matching no branch are ignored. Each branch that moves on
     * sets lastCommand before calling sendKey, so an acknowledgement arriving at once still
     * matches in onAcknowledged, and then blocks in waitAndSend until it is acknowledged.
     */
    public final void onDataReceived2(String key, byte[] value) throws Exception {
        // A reply that arrives while the screen is not resumed, or after cancellation, is dropped.
        // Because no next command is sent, the chain stops there.
        if (!isResumed) return;
        if (cancelled) return;

        String command = BleCommandParser.hexAt(4, value);
        // With no code, no branch could match, so the method returns at once.
        if (command == null) return;

        if (true == "C1".equals(command)) {
            // C1 starts a fresh read, so the parsers are reset before the first parse.
            frameSet.initParsers();

            frameSet.payloadOne.parse(value);

            PayloadOne payloadOne = frameSet.payloadOne;
            // valueA to valueC are the three course modes. They become each current course's
            // defaultModeNum right away, before any branch is chosen.
            this.firstZoneMode = payloadOne.valueA;
            this.secondZoneMode = payloadOne.valueB;
            this.thirdZoneMode = payloadOne.valueC;
            this.firstZoneCurrent.defaultModeNum = this.firstZoneMode;
            this.secondZoneCurrent.defaultModeNum = this.secondZoneMode;
            this.thirdZoneCurrent.defaultModeNum = this.thirdZoneMode;

            // On the DT72 and DT73 connection states, this payload's notification values are also
            // stored through dispatchNotification.
            if (BleManager.connectionState == BleManager.DeviceModel.DT72 ||
                BleManager.connectionState == BleManager.DeviceModel.DT73) {
                dispatchNotification(payloadOne);
            }

            // Any course in mode 6 needs its profile data, so the chain goes on at C2. For
            // example, modes 1, 6 and 3 go to C2 even though two courses are built in. Step 2 is
            // refused once the chain has passed it, so a repeated C1 cannot restart the data read.
            if (firstZoneMode == 6 || secondZoneMode == 6 || thirdZoneMode == 6) {
                boolean proceed = advanceProgress(2);
                if (!proceed) return;
                lastCommand = "C2";
                bleManager.sendKey("C2");
                waitAndSend("C2");
                return;
            }

            // This line is reached only when no course is in mode 6, so the reported modes are
            // also recorded as the custom mode numbers.
            this.firstZoneCurrent.customModeNum = this.firstZoneMode;
            this.secondZoneCurrent.customModeNum = this.secondZoneMode;
            this.thirdZoneCurrent.customModeNum = this.thirdZoneMode;

            // Starts at 1 and drops to 0 at the first zone whose target mode differs. Each zone's
            // in-sync flag is set on its own, whatever the other zones do.
            int modeMatchResult = 1;

            if (firstZoneTarget.defaultModeNum != firstZoneMode) {
                ApplicationCustom.course1InSync = false;
                modeMatchResult = 0;
            } else {
                ApplicationCustom.course1InSync = true;
            }

            if (secondZoneTarget.defaultModeNum != secondZoneMode) {
                ApplicationCustom.course2InSync = false;
                modeMatchResult = 0;
            } else {
                ApplicationCustom.course2InSync = true;
            }

            if (thirdZoneTarget.defaultModeNum != thirdZoneMode) {
                ApplicationCustom.course3InSync = false;
                modeMatchResult = 0;
            } else {
                ApplicationCustom.course3InSync = true;
            }

            if (modeMatchResult == 0) {
                soundSettingsManager.getModeName(firstZoneMode);
                soundSettingsManager.getModeName(secondZoneMode);
                soundSettingsManager.getModeName(thirdZoneMode);
            }

            // Other models end the read here with the status request, after
            // scheduleLoadingDismiss. DT72 and DT73 read CC first, and the course names are
            // refreshed on both paths.
            if (BleManager.connectionState != BleManager.DeviceModel.DT72 &&
                BleManager.connectionState != BleManager.DeviceModel.DT73) {
                scheduleLoadingDismiss ();
                readStatus();
                this.readyToProcess = true;
                this.firstZoneCurrent.updateCourseName(this.getApplicationContext());
                this.secondZoneCurrent.updateCourseName(this.getApplicationContext());
                this.thirdZoneCurrent.updateCourseName(this.getApplicationContext());
            } else {
                // Step 12 jumps past C2 to CB, which are only needed for custom courses. That also
                // means a later C2 to CB reply would be refused.
                boolean proceed = advanceProgress(12);
                if (!proceed) return;
                lastCommand = "CC";
                bleManager.sendKey("CC");
                waitAndSend("CC");
                this.firstZoneCurrent.updateCourseName(this.getApplicationContext());
                this.secondZoneCurrent.updateCourseName(this.getApplicationContext());
                this.thirdZoneCurrent.updateCourseName(this.getApplicationContext());
            }
            return;
        }
        // C2 carries the first course's line data. When both the brush and the target are in mode
        // 6, the target's saved profile is loaded so CB can compare it, and the profile's target
        // time becomes the current brushing time.
        if (true == "C2".equals(command)) {
            frameSet.payloadTwo.parse(value);

            PayloadTwo two = frameSet.payloadTwo;
            this.firstZoneSensorData = two;

            // Both conditions are needed. If only the brush reports 6, no profile is loaded here,
            // and CB then builds one from the brush's own values.
            if (firstZoneMode == 6 && firstZoneTarget.defaultModeNum == 6) {
                this.firstZoneProfile = (TeethState) new TeethState();
                TeethState.appContext = this.getApplicationContext();
                this.firstZoneProfile.load(firstZoneTarget.getJsonFileName(this.getApplicationContext()));
                this.firstZoneCurrent.brushingTime = this.firstZoneProfile.targetTime;
                this.firstZoneCurrent.modeSource = this.firstZoneProfile;
            }

            boolean proceed = advanceProgress(3);
            if (!proceed) return;
            lastCommand = "C3";
            bleManager.sendKey("C3");
            waitAndSend("C3");
            return;
        }
        // Same handling as C2 for the second course, moving on to C4 with step 4.
        if (true == "C3".equals(command)) {
            frameSet.payloadThree.parse(value);

            PayloadThree three = frameSet.payloadThree;
            this.secondZoneSensorData = three;

            if (secondZoneMode == 6 && secondZoneTarget.defaultModeNum == 6) {
                this.secondZoneProfile = (TeethState) new TeethState();
                TeethState.appContext = this.getApplicationContext();
                this.secondZoneProfile.load(secondZoneTarget.getJsonFileName(this.getApplicationContext()));
                this.secondZoneCurrent.brushingTime = this.secondZoneProfile.targetTime;
                this.secondZoneCurrent.modeSource = this.secondZoneProfile;
            }

            boolean proceed = advanceProgress(4);
            if (!proceed) return;
            lastCommand = "C4";
            bleManager.sendKey("C4");
            waitAndSend("C4");
            return;
        }
        // Same handling as C2 for the third course, moving on to C5 with step 5.
        if (true == "C4".equals(command)) {
            frameSet.payloadFour.parse(value);

            PayloadFour four = frameSet.payloadFour;
            this.thirdZoneSensorData = four;

            if (thirdZoneMode == 6 && thirdZoneTarget.defaultModeNum == 6) {
                this.thirdZoneProfile = (TeethState) new TeethState();
                TeethState.appContext = this.getApplicationContext();
                this.thirdZoneProfile.load(thirdZoneTarget.getJsonFileName(this.getApplicationContext()));
                this.thirdZoneCurrent.brushingTime = this.thirdZoneProfile.targetTime;
                this.thirdZoneCurrent.modeSource = this.thirdZoneProfile;
            }

            boolean proceed = advanceProgress(5);
            if (!proceed) return;
            lastCommand = "C5";
            bleManager.sendKey("C5");
            waitAndSend("C5");
            return;
        }
        // C5 to CA are only stored. Every comparison waits until CB, when all payloads are
        // present.
        if (true == "C5".equals(command)) {
            frameSet.payloadFive.parse(value);

            PayloadFive five = frameSet.payloadFive;
            this.sensorFlags = five;

            boolean proceed = advanceProgress(6);
            if (!proceed) return;
            lastCommand = "C6";
            bleManager.sendKey("C6");
            waitAndSend("C6");
            return;
        }
        if (true == "C6".equals(command)) {
            for (byte byte1 : value) {
                String.format(Locale.US, "%02X", new Object[] { Byte.valueOf(byte1) });
            }

            frameSet.payloadSix.parse(value);

            PayloadSix six = frameSet.payloadSix;
            this.modeCounts = six;

            boolean proceed = advanceProgress(7);
            if (!proceed) return;
            lastCommand = "C7";
            bleManager.sendKey("C7");
            waitAndSend("C7");
            return;
        }
        if (true == "C7".equals(command)) {
            frameSet.payloadSeven.parse(value);

            PayloadSeven seven = frameSet.payloadSeven;
            this.sensorSummary = seven;

            boolean proceed = advanceProgress(8);
            if (!proceed) return;
            lastCommand = "C8";
            bleManager.sendKey("C8");
            waitAndSend("C8");
            return;
        }
        if (true == "C8".equals(command)) {
            frameSet.payloadEight.parse(value);

            PayloadEight eight = frameSet.payloadEight;
            this.angleData = eight;

            boolean proceed = advanceProgress(9);
            if (!proceed) return;
            lastCommand = "C9";
            bleManager.sendKey("C9");
            waitAndSend("C9");
            return;
        }
        if (true == "C9".equals(command)) {
            frameSet.payloadNine.parse(value);

            PayloadNine nine = frameSet.payloadNine;
            this.pressureData = nine;

            boolean proceed = advanceProgress(10);
            if (!proceed) return;
            lastCommand = "CA";
            bleManager.sendKey("CA");
            waitAndSend("CA");
            return;
        }
        // CA carries the second course's tooth grid. The third course's grid comes last, in CB.
        if (true == "CA".equals(command)) {
            frameSet.packedBitsA.parse(value);

            PackedBitsA packedBitsA = frameSet.packedBitsA;
            this.secondZoneGrid = packedBitsA;

            boolean proceed = advanceProgress(11);
            if (!proceed) return;
            lastCommand = "CB";
            bleManager.sendKey("CB");
            waitAndSend("CB");
            return;
        }
        // CB is the last data reply. Each zone gets a check value of 1 or 0. A zone whose brush
        // and target modes are both 6 must match its loaded profile on the line data and on every
        // per-zone field. Any other zone only needs its reported mode to equal the target's
        // default mode.
        if (true == "CB".equals(command)) {
            frameSet.packedBitsB.parse(value);

            PackedBitsB packedBitsB = frameSet.packedBitsB;
            this.thirdZoneGrid = packedBitsB;

            int firstCheck = 1;
            if (6 == this.firstZoneMode && this.firstZoneTarget.defaultModeNum == 6) {
                // The target's sequence is copied into the loaded profile before checkZoneFlag
                // compares it with C5. Zone one's sequence check therefore compares the brush
                // value with the target's own value.
                this.firstZoneProfile.brushingSequence = this.firstZoneTarget.brushingSequence;
                final PayloadTwo checkTarget = this.firstZoneSensorData;
                final int[] upperLine = this.firstZoneProfile.upperLine;
                final int[] lowerLine = this.firstZoneProfile.lowerLine;
                final int[] awase = this.firstZoneProfile.awase;
                boolean matched = true;
                // Compares the six upper and six lower line values, then each awase value, and
                // stops at the first difference. The payload channel arrays must be at least as
                // long as the profile arrays read here.
                for (int loopCounter = 0; matched && loopCounter < 6; ++loopCounter) {
                    if (upperLine[loopCounter] != checkTarget.channelsA[loopCounter]
                            || lowerLine[loopCounter] != checkTarget.channelsB[loopCounter]) {
                        matched = false;
                    }
                }
                for (int loopCounter = 0; matched && loopCounter < awase.length; ++loopCounter) {
                    if (awase[loopCounter] != checkTarget.channelsC[loopCounter]) {
                        matched = false;
                    }
                }
                // Zone one is checked with the flag, count and summary only. The angle, pressure
                // and grid checks are applied to zones two and three.
                if (!matched || !this.checkZoneFlag(this.sensorFlags, 1) || !this.checkZoneCount(this.modeCounts, 1)
                        || !this.checkZoneSummary(this.sensorSummary, 1)) {
                    firstCheck = 0;
                }
            }
            else if (this.firstZoneTarget.defaultModeNum != this.firstZoneMode) {
                firstCheck = 0;
            }
            int secondCheck = 1;
            if (6 == this.secondZoneMode && this.secondZoneTarget.defaultModeNum == 6) {
                // The target's sequence is copied only when its customModeNum is below 6.
                // Otherwise the loaded profile keeps the sequence from its own file.
                if (this.secondZoneTarget.customModeNum < 6) {
                    this.secondZoneProfile.brushingSequence = this.secondZoneTarget.brushingSequence;
                }
                final PayloadThree checkTarget2 = this.secondZoneSensorData;
                final int[] upperLine2 = this.secondZoneProfile.upperLine;
                final int[] lowerLine2 = this.secondZoneProfile.lowerLine;
                final int[] awase2 = this.secondZoneProfile.awase;
                boolean matched2 = true;
                for (int loopCounter = 0; matched2 && loopCounter < 6; ++loopCounter) {
                    if (upperLine2[loopCounter] != checkTarget2.channelsA[loopCounter]
                            || lowerLine2[loopCounter] != checkTarget2.channelsB[loopCounter]) {
                        matched2 = false;
                    }
                }
                for (int loopCounter = 0; matched2 && loopCounter < awase2.length; ++loopCounter) {
                    if (awase2[loopCounter] != checkTarget2.channelsC[loopCounter]) {
                        matched2 = false;
                    }
                }
                if (!matched2 || !this.checkZoneFlag(this.sensorFlags, 2) || !this.checkZoneCount(this.modeCounts, 2)
                        || !this.checkZoneSummary(this.sensorSummary, 2) || !this.checkZoneAngles(this.angleData, 2)
                        || !this.checkZonePressure(this.pressureData, 2) || !this.matchesSecondZoneGrid(this.secondZoneGrid)) {
                    secondCheck = 0;
                }
            }
            else if (this.secondZoneTarget.defaultModeNum != this.secondZoneMode) {
                secondCheck = 0;
            }
            int thirdCheck = 1;
            if (6 == this.thirdZoneMode && this.thirdZoneTarget.defaultModeNum == 6) {
                if (this.thirdZoneTarget.customModeNum < 6) {
                    this.thirdZoneProfile.brushingSequence = this.thirdZoneTarget.brushingSequence;
                }
                // Zone three uses matchesThirdZoneData for the line comparison that zones one and
                // two do inline, followed by all six per-zone checks.
                if (!this.matchesThirdZoneData(this.thirdZoneSensorData) || !this.checkZoneFlag(this.sensorFlags, 3)
                        || !this.checkZoneCount(this.modeCounts, 3) || !this.checkZoneSummary(this.sensorSummary, 3)
                        || !this.checkZoneAngles(this.angleData, 3) || !this.checkZonePressure(this.pressureData, 3)
                        || !this.matchesThirdZoneGrid(this.thirdZoneGrid)) {
                    thirdCheck = 0;
                }
            }
            else if (this.thirdZoneTarget.defaultModeNum != this.thirdZoneMode) {
                thirdCheck = 0;
            }
            // These flags replace the ones set at C1 with the stricter result, which for mode 6
            // zones includes the profile comparison.
            ApplicationCustom.course1InSync = firstCheck != 0;
            ApplicationCustom.course2InSync = secondCheck != 0;
            ApplicationCustom.course3InSync = thirdCheck != 0;

            String firstZoneName = null;
            String secondZoneName = null;
            String thirdZoneName = null;

            // When all three zones match, copies of the targets, each carrying its profile as
            // modeSource, go into soundSettingsManager. The current course names are left
            // unchanged.
            if (firstCheck != 0 && secondCheck != 0 && thirdCheck != 0) {
                final BrushingCourse copiedCourse = this.firstZoneTarget.copyWithModes(this.getApplicationContext());
                copiedCourse.modeSource = this.firstZoneProfile;
                this.soundSettingsManager.modeSensitive = copiedCourse;

                final BrushingCourse copiedCourse2 = this.secondZoneTarget.copyWithModes(this.getApplicationContext());
                copiedCourse2.modeSource = this.secondZoneProfile;
                this.soundSettingsManager.modeGumCare = copiedCourse2;

                final BrushingCourse copiedCourse3 = this.thirdZoneTarget.copyWithModes(this.getApplicationContext());
                copiedCourse3.modeSource = this.thirdZoneProfile;
                this.soundSettingsManager.modeCustom = copiedCourse3;
            }
            else {
                // commonMode is given one payload at a time, so each result is that zone's single
                // shared channel value, or 6 when its channels differ. For example, channelsA,
                // channelsB and the first four channelsC all equal to 2 give 2.
                final int detectedModeZ1 = this.commonMode(this.firstZoneSensorData, null, null);
                final int detectedModeZ2 = this.commonMode(null, this.secondZoneSensorData, null);
                final int detectedModeZ3 = this.commonMode(null, null, this.thirdZoneSensorData);

                if (firstCheck != 0) {
                    firstZoneName = this.firstZoneTarget.courseName;
                    final BrushingCourse copiedCourse4 = this.firstZoneTarget.copyWithModes(this.getApplicationContext());
                    copiedCourse4.modeSource = this.firstZoneProfile;
                    this.soundSettingsManager.modeSensitive = copiedCourse4;
                }
                else if (this.firstZoneCurrent.defaultModeNum < 6 || detectedModeZ1 == 6) {
                    firstZoneName = this.getString(com.panasonic.oraldoltz.R.string.modeWCleanDefault);
                }
                else {
                    // Otherwise the channels agree on one mode, and a profile is built from the
                    // file named by that mode's label plus a suffix picked by C6 fieldA. For
                    // example, fieldA 2 gives the label plus _3MIN.json and brushingTime 2. A
                    // fieldA outside 1 to 3 leaves the bare label and keeps the old time.
                    String modeLabelStr = this.getModeLabel(detectedModeZ1);
                    switch (this.modeCounts.fieldA) {
                        case 1: {
                            modeLabelStr = modeLabelStr + "_2MIN.json";
                            this.firstZoneCurrent.brushingTime = 1;
                            break;
                        }
                        case 2: {
                            modeLabelStr = modeLabelStr + "_3MIN.json";
                            this.firstZoneCurrent.brushingTime = 2;
                            break;
                        }
                        case 3: {
                            modeLabelStr = modeLabelStr + "_4MIN.json";
                            this.firstZoneCurrent.brushingTime = 3;
                            break;
                        }
                    }
                    // A profile already loaded at C2 is reused and reloaded from the new file
                    // name, rather than being replaced.
                    if (this.firstZoneProfile == null) {
                        this.firstZoneProfile = (TeethState) new TeethState();
                        TeethState.appContext = this.getApplicationContext();
                    }
                    this.firstZoneProfile.load(modeLabelStr);
                    // The sequence is taken from the brush's C5 value, not from the file just
                    // loaded.
                    this.firstZoneProfile.brushingSequence = this.sensorFlags.fieldA;
                    this.firstZoneCurrent.modeSource = this.firstZoneProfile;

                    // The label with 2, 3 or 4 and a suffix character appended is used only when
                    // the brush values agree with the profile just loaded. Otherwise the default
                    // name is used.
                    if (this.checkZoneFlag(this.sensorFlags, 1) && this.checkZoneCount(this.modeCounts, 1)
                            && this.checkZoneSummary(this.sensorSummary, 1)) {
                        firstZoneName = this.getModeLabel(detectedModeZ1);
                        switch (this.modeCounts.fieldA) {
                            case 1: {
                                firstZoneName = new StringBuilder(firstZoneName).append(" 2\u5206").toString();
                                break;
                            }
                            case 2: {
                                firstZoneName = new StringBuilder(firstZoneName).append(" 3\u5206").toString();
                                break;
                            }
                            case 3: {
                                firstZoneName = new StringBuilder(firstZoneName).append(" 4\u5206").toString();
                                break;
                            }
                        }
                    }
                    else {
                        firstZoneName = this.getString(com.panasonic.oraldoltz.R.string.modeWCleanDefault);
                    }
                }
                if (secondCheck != 0) {
                    secondZoneName = this.secondZoneTarget.courseName;
                    final BrushingCourse copiedCourse5 = this.secondZoneTarget.copyWithModes(this.getApplicationContext());
                    copiedCourse5.modeSource = this.secondZoneProfile;
                    this.soundSettingsManager.modeGumCare = copiedCourse5;
                }
                else if (this.secondZoneCurrent.defaultModeNum < 6) {
                    secondZoneName = this.soundSettingsManager.getModeName(this.secondZoneCurrent.defaultModeNum);
                }
                else if (this.secondZoneGrid.valueA >= 6) {
                    secondZoneName = this.secondZoneMode == 6
                            ? this.getModeLabel(this.secondZoneMode) + " 1"
                            : this.getModeLabel(this.secondZoneMode);
                    this.saveZoneProfile(2, secondZoneName);
                }
                else {
                    // Same file-based rebuild as zone one, using C6 fieldB for the file suffix and
                    // brushingTime and C5 fieldB for the sequence.
                    String modeLabelStr2 = this.getModeLabel(detectedModeZ2);
                    switch (this.modeCounts.fieldB) {
                        case 1: {
                            modeLabelStr2 = modeLabelStr2 + "_2MIN.json";
                            this.secondZoneCurrent.brushingTime = 1;
                            break;
                        }
                        case 2: {
                            modeLabelStr2 = modeLabelStr2 + "_3MIN.json";
                            this.secondZoneCurrent.brushingTime = 2;
                            break;
                        }
                        case 3: {
                            modeLabelStr2 = modeLabelStr2 + "_4MIN.json";
                            this.secondZoneCurrent.brushingTime = 3;
                            break;
                        }
                    }
                    if (this.secondZoneProfile == null) {
                        this.secondZoneProfile = (TeethState) new TeethState();
                        TeethState.appContext = this.getApplicationContext();
                    }
                    this.secondZoneProfile.load(modeLabelStr2);
                    this.secondZoneProfile.brushingSequence = this.sensorFlags.fieldB;
                    this.secondZoneCurrent.modeSource = this.secondZoneProfile;
                    // The grid's valueA is kept as the custom mode number even when the name below
                    // falls back to the plain label.
                    this.secondZoneCurrent.customModeNum = this.secondZoneGrid.valueA;

                    if (this.checkZoneFlag(this.sensorFlags, 2) && this.checkZoneCount(this.modeCounts, 2)
                            && this.checkZoneSummary(this.sensorSummary, 2) && this.checkZoneAngles(this.angleData, 2)
                            && this.checkZonePressure(this.pressureData, 2) && this.matchesSecondZoneGrid(this.secondZoneGrid)) {
                        secondZoneName = this.getModeLabel(detectedModeZ2);
                        switch (this.modeCounts.fieldB) {
                            case 1: {
                                secondZoneName = new StringBuilder(secondZoneName).append(" 2\u5206").toString();
                                break;
                            }
                            case 2: {
                                secondZoneName = new StringBuilder(secondZoneName).append(" 3\u5206").toString();
                                break;
                            }
                            case 3: {
                                secondZoneName = new StringBuilder(secondZoneName).append(" 4\u5206").toString();
                                break;
                            }
                        }
                    }
                    else if (this.secondZoneMode != 6) {
                        secondZoneName = this.getModeLabel(this.secondZoneMode);
                    }
                    else {
                        secondZoneName = this.getModeLabel(this.secondZoneMode) + " 1";
                    }
                }
                if (thirdCheck != 0) {
                    thirdZoneName = this.thirdZoneTarget.courseName;
                    final BrushingCourse copiedCourse6 = this.thirdZoneTarget.copyWithModes(this.getApplicationContext());
                    copiedCourse6.modeSource = this.thirdZoneProfile;
                    this.soundSettingsManager.modeCustom = copiedCourse6;
                }
                else if (this.thirdZoneCurrent.defaultModeNum < 6) {
                    thirdZoneName = this.soundSettingsManager.getModeName(this.thirdZoneCurrent.defaultModeNum);
                }
                else if (this.thirdZoneGrid.valueA >= 6) {
                    thirdZoneName = this.thirdZoneMode == 6
                            ? this.getModeLabel(this.thirdZoneMode) + " 2"
                            : this.getModeLabel(this.thirdZoneMode);
                    this.saveZoneProfile(3, thirdZoneName);
                }
                else {
                    // Uses C6 fieldC for the file suffix and brushingTime and C5 fieldC for the
                    // sequence, like the other zones.
                    String modeLabelStr3 = this.getModeLabel(detectedModeZ3);
                    switch (this.modeCounts.fieldC) {
                        case 1: {
                            modeLabelStr3 = modeLabelStr3 + "_2MIN.json";
                            this.thirdZoneCurrent.brushingTime = 1;
                            break;
                        }
                        case 2: {
                            modeLabelStr3 = modeLabelStr3 + "_3MIN.json";
                            this.thirdZoneCurrent.brushingTime = 2;
                            break;
                        }
                        case 3: {
                            modeLabelStr3 = modeLabelStr3 + "_4MIN.json";
                            this.thirdZoneCurrent.brushingTime = 3;
                            break;
                        }
                    }
                    if (this.thirdZoneProfile == null) {
                        this.thirdZoneProfile = (TeethState) new TeethState();
                        TeethState.appContext = this.getApplicationContext();
                    }
                    this.thirdZoneProfile.load(modeLabelStr3);
                    this.thirdZoneProfile.brushingSequence = this.sensorFlags.fieldC;
                    this.thirdZoneCurrent.modeSource = this.thirdZoneProfile;
                    this.thirdZoneCurrent.customModeNum = this.thirdZoneGrid.valueA;

                    if (this.checkZoneFlag(this.sensorFlags, 3) && this.checkZoneCount(this.modeCounts, 3)
                            && this.checkZoneSummary(this.sensorSummary, 3) && this.checkZoneAngles(this.angleData, 3)
                            && this.checkZonePressure(this.pressureData, 3) && this.matchesThirdZoneGrid(this.thirdZoneGrid)) {
                        thirdZoneName = this.getModeLabel(detectedModeZ3);
                        switch (this.modeCounts.fieldC) {
                            case 1: {
                                thirdZoneName = new StringBuilder(thirdZoneName).append(" 2\u5206").toString();
                                break;
                            }
                            case 2: {
                                thirdZoneName = new StringBuilder(thirdZoneName).append(" 3\u5206").toString();
                                break;
                            }
                            case 3: {
                                thirdZoneName = new StringBuilder(thirdZoneName).append(" 4\u5206").toString();
                                break;
                            }
                        }
                    }
                    else if (this.thirdZoneMode != 6) {
                        thirdZoneName = this.getModeLabel(this.thirdZoneMode);
                    }
                    else {
                        thirdZoneName = this.getModeLabel(this.thirdZoneMode) + " 2";
                    }
                }
                // Names are written only on this mismatch path. A zone that matched still gets its
                // target's courseName here, and a fully matching read leaves the names alone.
                this.firstZoneCurrent.courseName = firstZoneName;
                this.secondZoneCurrent.courseName = secondZoneName;
                this.thirdZoneCurrent.courseName = thirdZoneName;
            }

            // Runs on both paths, so each current course updates its default and custom mode
            // numbers from what this read set.
            applyZone(this.firstZoneCurrent);
            applyZone(this.secondZoneCurrent);
            applyZone(this.thirdZoneCurrent);

            // DT72 and DT73 go on to CC with step 12, and their read ends in the CC branch. Other
            // models end here with the status request.
            if (BleManager.connectionState == BleManager.DeviceModel.DT72 ||
                BleManager.connectionState == BleManager.DeviceModel.DT73) {
                boolean proceed = advanceProgress(12);
                if (proceed) {
                    lastCommand = "CC";
                    bleManager.sendKey("CC");
                    waitAndSend("CC");
                }
            } else {
                scheduleLoadingDismiss ();
                readStatus();
                this.readyToProcess = true;
            }
            return;
        }
        // CC carries further notification settings. It ends the read the same way the other models
        // end it at C1 or CB.
        if (true == "CC".equals(command)) {
            frameSet.payloadTen.parse(value);

            dispatchNotification(frameSet.payloadTen);

            scheduleLoadingDismiss ();
            readStatus();
            this.readyToProcess = true;
            return;
        }
        // CD is stored only on DT73. It does not advance the chain or send anything.
        if (true == "CD".equals(command)) {
            frameSet.payloadEleven.parse(value);

            if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
                dispatchNotification(frameSet.payloadEleven);
            }
            return;
        }
    }

    /**
     * Grid bits 0 to 15 form the upper row and bits 16 to 31 the lower row, and the end bits 0,
     * 15, 16 and 31 are skipped. Bits 1 to 14 therefore match upperTeeth 0 to 13, and bits 17 to
     * 30 match lowerTeeth 0 to 13; for example, bit 17 is compared with lowerTeeth[0]. When the
     * zone mode is not 6, the grid passes without comparison.
     */
    public final boolean matchesSecondZoneGrid(final PackedBitsA packedBits) {
        boolean b;
        if (6 == this.secondZoneMode) {
            for (int i = 0; i < 16; ++i) {
                if (i != 0 && i != 15 && packedBits.bits[i] != this.secondZoneProfile.upperTeeth[i - 1]) {
                    b = false;
                    return b;
                }
            }
            for (int j = 16; j < 32; ++j) {
                if (j != 16 && j != 31 && packedBits.bits[j] != this.secondZoneProfile.lowerTeeth[j - 17]) {
                    b = false;
                    return b;
                }
            }
        }
        b = true;
        return b;
    }

    /**
     * Same mapping as matchesSecondZoneGrid, applied to the third zone's profile and grid.
     */
    public final boolean matchesThirdZoneGrid(final PackedBitsB packedBits) {
        boolean b;
        if (6 == this.thirdZoneMode) {
            for (int i = 0; i < 16; ++i) {
                if (i != 0 && i != 15 && packedBits.bits[i] != this.thirdZoneProfile.upperTeeth[i - 1]) {
                    b = false;
                    return b;
                }
            }
            for (int j = 16; j < 32; ++j) {
                if (j != 16 && j != 31 && packedBits.bits[j] != this.thirdZoneProfile.lowerTeeth[j - 17]) {
                    b = false;
                    return b;
                }
            }
        }
        b = true;
        return b;
    }

    /**
     * Compares the zone's C5 field with that profile's brushingSequence. fieldA, fieldB and fieldC
     * belong to zones 1, 2 and 3, and any other n passes. The profile for n must be loaded.
     */
    public final boolean checkZoneFlag(final PayloadFive payloadFive, final int n) {
        boolean b = true;
        switch (n) {
            case 1: {
                if (payloadFive.fieldA != this.firstZoneProfile.brushingSequence) {
                    b = false;
                }
                return b;
            }
            case 2: {
                if (payloadFive.fieldB != this.secondZoneProfile.brushingSequence) {
                    b = false;
                }
                return b;
            }
            case 3: {
                if (payloadFive.fieldC != this.thirdZoneProfile.brushingSequence) {
                    b = false;
                }
                return b;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Compares the zone's C6 field with the profile's targetTime, using the same field-to-zone
     * mapping as checkZoneFlag. Any other n passes.
     */
    public final boolean checkZoneCount(final PayloadSix payloadSix, final int n) {
        boolean b = true;
        switch (n) {
            case 1: {
                if (payloadSix.fieldA != this.firstZoneProfile.targetTime) {
                    b = false;
                }
                return b;
            }
            case 2: {
                if (payloadSix.fieldB != this.secondZoneProfile.targetTime) {
                    b = false;
                }
                return b;
            }
            case 3: {
                if (payloadSix.fieldC != this.thirdZoneProfile.targetTime) {
                    b = false;
                }
                return b;
            }
            default: {
                return true;
            }
        }
    }

    /**
     * Unlike the other checks, b starts false. Zone 1 needs fieldA to equal brushingPointInfo and
     * fieldB to equal 1. Zones 2 and 3 compare fieldC or fieldE, and both also require fieldD to
     * equal 1. Any other n passes.
     */
    public final boolean checkZoneSummary(final PayloadSeven payloadSeven, final int n) {
        boolean b = false;
        switch (n) {
            case 1: {
                if (payloadSeven.fieldA == this.firstZoneProfile.brushingPointInfo && payloadSeven.fieldB == 1) {
                    b = true;
                    break;
                }
                break;
            }
            case 2: {
                if (payloadSeven.fieldC == this.secondZoneProfile.brushingPointInfo && payloadSeven.fieldD == 1) {
                    b = true;
                    break;
                }
                break;
            }
            case 3: {
                if (payloadSeven.fieldE == this.thirdZoneProfile.brushingPointInfo && payloadSeven.fieldD == 1) {
                    b = true;
                    break;
                }
                break;
            }
            default: {
                b = true;
                break;
            }
        }
        return b;
    }

    /**
     * Counts set teeth in six groups with countNonZeroGroups, reorders the counts by the profile's
     * order array, and compares them with six C8 values: entries 6 to 11 for zone 2 and 12 to 17
     * for zone 3. For example, an order array starting with 2 puts group 2's count first. Zone 1
     * always passes.
     */
    public final boolean checkZoneAngles(final PayloadEight payloadEight, final int n) {
        boolean b = true;
        int[] array = null;
        int[] array2 = null;
        switch (n) {
            case 2: {
                array = this.countNonZeroGroups(this.secondZoneProfile.upperTeeth, this.secondZoneProfile.lowerTeeth);
                final int[] orderArray = this.secondZoneProfile.getOrderArray();
                array2 = new int[6];
                for (int i = 0; i < 6; ++i) {
                    array2[i] = array[orderArray[i]];
                }
                for (int j = 6; j < 12; ++j) {
                    if (payloadEight.values[j] != array2[j - 6]) {
                        b = false;
                        break;
                    }
                }
                break;
            }
            case 3: {
                array = this.countNonZeroGroups(this.thirdZoneProfile.upperTeeth, this.thirdZoneProfile.lowerTeeth);
                final int[] orderArray2 = this.thirdZoneProfile.getOrderArray();
                array2 = new int[6];
                for (int k = 0; k < 6; ++k) {
                    array2[k] = array[orderArray2[k]];
                }
                for (int l = 12; l < 18; ++l) {
                    if (payloadEight.values[l] != array2[l - 12]) {
                        b = false;
                        break;
                    }
                }
                break;
            }
        }
        return b;
    }

    /**
     * For pointType 1, all six expected values are the single largest line value. Otherwise they
     * are the per-half maxima from pairwiseMax. The six values, reordered by the order array, are
     * compared with C9 groupA for zone 2 or groupB for zone 3, and zone 1 always passes.
     */
    public final boolean checkZonePressure(final PayloadNine payloadNine, final int n) {
        boolean b = true;
        int[] array = null;
        int[] array2 = null;
        switch (n) {
            case 2: {
                if (this.secondZoneProfile.pointType == 1) {
                    array = this.fillWithMax(this.secondZoneProfile.upperLine, this.secondZoneProfile.lowerLine);
                }
                else {
                    array = this.pairwiseMax(this.secondZoneProfile.upperLine, this.secondZoneProfile.lowerLine);
                }
                final int[] orderArray = this.secondZoneProfile.getOrderArray();
                array2 = new int[6];
                for (int i = 0; i < 6; ++i) {
                    array2[i] = array[orderArray[i]];
                }
                for (int j = 0; j < 6; ++j) {
                    if (payloadNine.groupA[j] != array2[j]) {
                        b = false;
                        break;
                    }
                }
                break;
            }
            case 3: {
                if (this.thirdZoneProfile.pointType == 1) {
                    array = this.fillWithMax(this.thirdZoneProfile.upperLine, this.thirdZoneProfile.lowerLine);
                }
                else {
                    array = this.pairwiseMax(this.thirdZoneProfile.upperLine, this.thirdZoneProfile.lowerLine);
                }
                final int[] orderArray2 = this.thirdZoneProfile.getOrderArray();
                array2 = new int[6];
                for (int k = 0; k < 6; ++k) {
                    array2[k] = array[orderArray2[k]];
                }
                for (int l = 0; l < 6; ++l) {
                    if (payloadNine.groupB[l] != array2[l]) {
                        b = false;
                        break;
                    }
                }
                break;
            }
        }
        return b;
    }

    /**
     * Builds a profile for zone 2 or 3 from the brush's own payloads, updates the current course
     * with the same values, and saves the profile as JSON under the given name. For any other n,
     * nothing is copied into the profile before it is saved.
     */
    public final void saveZoneProfile(final int n, final String text) {
        final CourseStore courseStore = new CourseStore(this.getApplicationContext());
        final TeethState state = (TeethState) new TeethState();
        TeethState.appContext = this.getApplicationContext();
        switch (n) {
            case 2: {
                state.upperLine = this.secondZoneSensorData.channelsA;
                state.lowerLine = this.secondZoneSensorData.channelsB;
                state.awase = this.secondZoneSensorData.channelsC;
                this.secondZoneCurrent.brushingSequence = (state.brushingSequence = this.sensorFlags.fieldB);
                this.secondZoneCurrent.brushingTime = (state.targetTime = this.modeCounts.fieldB);
                // The profile keeps the raw summary value. The course gets true only when that
                // value is 2.
                if ((state.brushingPointInfo = this.sensorSummary.fieldC) == 2) {
                    this.secondZoneCurrent.brushingPointInfo = true;
                }
                else {
                    this.secondZoneCurrent.brushingPointInfo = false;
                }
                final int[] upperTeeth = new int[14];
                final int[] lowerTeeth = new int[14];
                // The inverse of the grid comparison: bits 1 to 14 become upperTeeth 0 to 13 and
                // bits 17 to 30 become lowerTeeth 0 to 13. The end bits of each row are dropped.
                for (int i = 0; i < 32; ++i) {
                    if (i != 0 && i != 15 && i != 16 && i != 31) {
                        if (i < 15) {
                            upperTeeth[i - 1] = this.secondZoneGrid.bits[i];
                        }
                        else {
                            lowerTeeth[i - 17] = this.secondZoneGrid.bits[i];
                        }
                    }
                }
                state.upperTeeth = upperTeeth;
                state.lowerTeeth = lowerTeeth;
                state.pointType = this.secondZoneGrid.valueB;
                this.secondZoneCurrent.customModeNum = this.secondZoneGrid.valueA;
                this.secondZoneCurrent.modeSource = state;
                break;
            }
            case 3: {
                state.upperLine = this.thirdZoneSensorData.channelsA;
                state.lowerLine = this.thirdZoneSensorData.channelsB;
                state.awase = this.thirdZoneSensorData.channelsC;
                this.thirdZoneCurrent.brushingSequence = (state.brushingSequence = this.sensorFlags.fieldC);
                this.thirdZoneCurrent.brushingTime = (state.targetTime = this.modeCounts.fieldC);
                if ((state.brushingPointInfo = this.sensorSummary.fieldE) == 2) {
                    this.thirdZoneCurrent.brushingPointInfo = true;
                }
                else {
                    this.thirdZoneCurrent.brushingPointInfo = false;
                }
                final int[] upperTeeth2 = new int[14];
                final int[] lowerTeeth2 = new int[14];
                for (int j = 0; j < 32; ++j) {
                    if (j != 0 && j != 15 && j != 16 && j != 31) {
                        if (j < 15) {
                            upperTeeth2[j - 1] = this.thirdZoneGrid.bits[j];
                        }
                        else {
                            lowerTeeth2[j - 17] = this.thirdZoneGrid.bits[j];
                        }
                    }
                }
                state.upperTeeth = upperTeeth2;
                state.lowerTeeth = lowerTeeth2;
                state.pointType = this.thirdZoneGrid.valueB;
                this.thirdZoneCurrent.customModeNum = this.thirdZoneGrid.valueA;
                this.thirdZoneCurrent.modeSource = state;
                break;
            }
        }
        // A failed save is only printed. The current course has already taken the new profile as
        // its mode source, so the in-memory state differs from what was stored.
        try {
            courseStore.saveCourse(text, state.toJson());
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Maps mode numbers 1 to 6 to label strings. Any other number gives an empty string, so
     * callers that add file suffixes then build a name from the suffix alone.
     */
    public final String getModeLabel(final int n) {
        int n2 = 0;
        switch (n) {
            case 1: {
                n2 = com.panasonic.oraldoltz.R.string.labelModeWClean;
                break;
            }
            case 2: {
                n2 = com.panasonic.oraldoltz.R.string.labelModeNormal;
                break;
            }
            case 3: {
                n2 = com.panasonic.oraldoltz.R.string.labelModeSoft;
                break;
            }
            case 4: {
                n2 = com.panasonic.oraldoltz.R.string.labelModeSensitive;
                break;
            }
            case 5: {
                n2 = com.panasonic.oraldoltz.R.string.labelModeWGamCare;
                break;
            }
            case 6: {
                n2 = com.panasonic.oraldoltz.R.string.labelCustom;
                break;
            }
            default: {
                return "";
            }
        }
        return this.getString(n2);
    }

    // Returns the value shared by every channel of the given payloads, or 6 when they differ
    public final int commonMode(final PayloadTwo payloadTwo, final PayloadThree payloadThree, final PayloadFour payloadFour) {
        // Payloads are checked in order, and each later non-null one replaces commonValue. Only
        // the first four channelsC entries are compared, and when all three arguments are null the
        // result is 6.
        final int n = 6;
        int commonValue;
        if (payloadTwo != null) {
            commonValue = payloadTwo.channelsA[0];
            for (int i = 0; i < 6; ++i) {
                if (payloadTwo.channelsA[i] != commonValue) {
                    return n;
                }
                if (payloadTwo.channelsB[i] != commonValue) {
                    return n;
                }
            }
            for (int j = 0; j < 4; ++j) {
                if (payloadTwo.channelsC[j] != commonValue) {
                    return n;
                }
            }
        }
        else {
            commonValue = 6;
        }
        if (payloadThree != null) {
            commonValue = payloadThree.channelsA[0];
            for (int k = 0; k < 6; ++k) {
                if (payloadThree.channelsA[k] != commonValue) {
                    return n;
                }
                if (payloadThree.channelsB[k] != commonValue) {
                    return n;
                }
            }
            for (int l = 0; l < 4; ++l) {
                if (payloadThree.channelsC[l] != commonValue) {
                    return n;
                }
            }
        }
        if (payloadFour != null) {
            commonValue = payloadFour.channelsA[0];
            for (int n5 = 0; n5 < 6; ++n5) {
                if (payloadFour.channelsA[n5] != commonValue) {
                    return n;
                }
                if (payloadFour.channelsB[n5] != commonValue) {
                    return n;
                }
            }
            for (int n6 = 0; n6 < 4; ++n6) {
                if (payloadFour.channelsC[n6] != commonValue) {
                    return n;
                }
            }
        }
        return commonValue;
    }

    /**
     * Each input holds two halves of three entries. Output entries 0 to 2 are the larger of
     * array[i] and array[i+3], entries 3 to 5 do the same for array2, and ties take the second
     * half. For example, array 1,5,2,4,3,6 gives 4, 5 and 6.
     */
    public final int[] pairwiseMax(final int[] array, final int[] array2) {
        final int[] array3 = new int[6];
        for (int i = 0; i < 3; ++i) {
            final int[] array4 = array3;
            final int n = i;
            final int[] array5 = array;
            final int n2 = i;
            int n3;
            if (array5[n2] > array[n2 + 3]) {
                n3 = array[i];
            }
            else {
                n3 = array[i + 3];
            }
            array4[n] = n3;
        }
        for (int j = 0; j < 3; ++j) {
            final int[] array6 = array3;
            final int n4 = j + 3;
            final int[] array7 = array2;
            final int n5 = j;
            int n6;
            if (array7[n5] > array2[j + 3]) {
                n6 = array2[j];
            }
            else {
                n6 = array2[j + 3];
            }
            array6[n4] = n6;
        }
        return array3;
    }

    /**
     * Finds the largest of the first six entries of both arrays, with a floor of 1, and repeats it
     * six times. For example, all zeros give six 1s, and a largest value of 4 gives six 4s.
     */
    public final int[] fillWithMax(final int[] array, final int[] array2) {
        final int[] array3 = new int[6];
        int n = 1;
        for (int i = 0; i < 6; ++i) {
            if (n < array[i]) {
                n = array[i];
            }
            if (n < array2[i]) {
                n = array2[i];
            }
        }
        Arrays.fill(array3, n);
        return array3;
    }

    /**
     * Accepts a step only if it is higher than the last one, so each step runs at most once per
     * instance. For example, after step 12 a repeated C1 cannot send C2 or CC again.
     */
    public final boolean advanceProgress(final int progressStage) {
        if (this.progressStage >= progressStage) {
            return false;
        }
        this.progressStage = progressStage;
        return true;
    }

    /**
     * Ends a read: the brush's status ("01") is asked for, and its answer tells the connect screen
     * the model in use.
     */
    public final void readStatus() throws Exception {
        // Not guarded by advanceProgress, so it runs each time a read ends. Like the data
        // commands, lastCommand is set before the send.
        lastCommand = "01";
        bleManager.sendKey("01");
        waitAndSend("01");
    }

    /**
     * Called with the code whose acknowledgement arrived. A code other than the pending one is
     * ignored. Clearing lastCommand and calling notifyAll under the same lock wakes waitAndSend,
     * which returns once it sees the empty code.
     */
    public final void onAcknowledged(final String lastCommand) {
        final Object lock = this.lock;
        synchronized (lock) {
            if (this.lastCommand.equals(lastCommand)) {
                this.lastCommand = "";
                this.lock.notifyAll();
            }
        }
    }

    /**
     * Opens a separate GATT connection to read the model number characteristic of the device
     * information service. It passes the string to the callback and then closes that connection.
     * On API 31 and later it does nothing without BLUETOOTH_CONNECT, and each callback repeats
     * that check because permission can change while connecting.
     */
    public final void readDeviceName(final BluetoothDevice bluetoothDevice, final StringReadCallback stringReadCallback) {
        if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(this, "android.permission.BLUETOOTH_CONNECT") != 0) {
            return;
        }
        bluetoothDevice.connectGatt(this.getApplicationContext(), true, (BluetoothGattCallback)new BluetoothGattCallback() {
            @Override
            public final void onConnectionStateChange(final BluetoothGatt bluetoothGatt, final int n, final int n2) {
                super.onConnectionStateChange(bluetoothGatt, n, n2);
                if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(ToothbrushSyncActivity.this.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") != 0) {
                    return;
                }
                // Status 0 is GATT success and state 2 is connected, and only that pair goes on to
                // service discovery. Any other change, including a disconnect, closes the
                // connection.
                if (n == 0 && n2 == 2) {
                    bluetoothGatt.discoverServices();
                }
                else {
                    bluetoothGatt.close();
                }
            }
            
            @Override
            public final void onServicesDiscovered(final BluetoothGatt bluetoothGatt, final int n) {
                super.onServicesDiscovered(bluetoothGatt, n);
                if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(ToothbrushSyncActivity.this.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") != 0) {
                    return;
                }
                // The characteristic is read only after a successful discovery, and a failed
                // discovery closes the connection.
                if (n == 0) {
                    final BluetoothGattCharacteristic characteristic = bluetoothGatt.getService(BleDeviceSelectActivity.DEVICE_INFO_SERVICE_UUID).getCharacteristic(BleDeviceSelectActivity.MODEL_NUMBER_CHARACTERISTIC_UUID);
                    bluetoothGatt.readCharacteristic(characteristic);
                }
                else {
                    bluetoothGatt.close();
                }
            }
            
            @Override
            public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final int n) {
                super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, n);
                if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(ToothbrushSyncActivity.this.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") != 0) {
                    return;
                }
                // The connection is closed after the read whether or not it succeeded. The
                // callback gets a value only on success.
                if (n == 0) {
                    stringReadCallback.onStringRead(bluetoothGattCharacteristic.getStringValue(0));
                }
                bluetoothGatt.close();
            }
            
            // Android 13 and later call this overload, which carries the value bytes. It reports
            // and closes the same way as the older one.
            @Override
            public final void onCharacteristicRead(final BluetoothGatt bluetoothGatt, final BluetoothGattCharacteristic bluetoothGattCharacteristic, final byte[] array, final int n) {
                super.onCharacteristicRead(bluetoothGatt, bluetoothGattCharacteristic, n);
                if (Build.VERSION.SDK_INT >= 31 && ContextCompat.checkSelfPermission(ToothbrushSyncActivity.this.getApplicationContext(), "android.permission.BLUETOOTH_CONNECT") != 0) {
                    return;
                }
                if (n == 0) {
                    stringReadCallback.onStringRead(bluetoothGattCharacteristic.getStringValue(0));
                }
                bluetoothGatt.close();
            }
        });
    }

    /**
     * Stores notification settings from a parsed reply in PreferenceStore. The C1 payload writes
     * five keys, storing valueE under two of them, CC writes two and CD one. Each branch picks its
     * last key and value for the shared put at the end, and any other payload type stores nothing.
     */
    public final void dispatchNotification(final FrameHeader payload) {
        int value;
        UserProfileKey key;
        if (payload instanceof PayloadOne) {
            final PayloadOne payloadOne = (PayloadOne) payload;
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_PUSH_SENSITIVITY, payloadOne.valueD);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_STRONG_PUSH, payloadOne.valueE);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_STRONG_PUSH_SETTING, payloadOne.valueE);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_ANGLE_SENSITIVITY, payloadOne.valueF);
            value = payloadOne.valueG;
            key = UserProfileKey.NOTIFICATION_JUST_ANGLE;
        }
        else if (payload instanceof PayloadTen) {
            final PayloadTen payloadTen = (PayloadTen) payload;
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_DEMO, payloadTen.fieldB);
            value = payloadTen.fieldA;
            key = UserProfileKey.NOTIFICATION_WELCOME;
        }
        else {
            if (!(payload instanceof PayloadEleven)) {
                payload.toString();
                return;
            }
            value = ((PayloadEleven) payload).fieldA;
            key = UserProfileKey.NOTIFICATION_STRONG_MOVE;
        }
        PreferenceStore.put(this, key, value);
    }

    /**
     * Asks the course to update its default and custom mode numbers using the application context.
     */
    public final void applyZone(final BrushingCourse brushingCourse) {
        brushingCourse.updateDefaultModeNum(this.getApplicationContext());
        brushingCourse.updateCustomModeNum(this.getApplicationContext());
    }

    // Resends the command every 240 ms until it is acknowledged, at most 20 times
    public final void waitAndSend(final String s) throws Exception {
        int i = 0;
        while (i < 20) {
            try {
                if (!this.isResumed) {
                    return;
                }
                if (this.cancelled) {
                    throw new Exception("RetryCancel");
                }
                synchronized (this.lock) {
                    this.lock.wait(240L);
                }
            }
            catch (final InterruptedException ex) {
                // An interrupt ends the loop, and because fewer than 20 resends were made the
                // method returns without throwing.
                break;
            }
            synchronized (this.lock) {
                if (this.lastCommand.length() == 0) {
                    return;
                }
                if (!this.isResumed) {
                    return;
                }
                if (this.cancelled) {
                    throw new Exception("RetryCancel");
                }
                final SequenceCounter counter = SequenceCounter.getInstance();
                counter.sequence = counter.lastSequence;
                this.bleManager.sendKey(s);
                ++i;
            }
        }
        if (i >= 20) {
            throw new Exception("Retry");
        }
    }

    /**
     * Same comparison as the inline loops for zones one and two: six upper and six lower line
     * entries, then every awase entry against channelsC, returning false at the first difference.
     */
    public final boolean matchesThirdZoneData(final PayloadFour payloadFour) {
        boolean b;
        final int[] upperLine = this.thirdZoneProfile.upperLine;
        final int[] lowerLine = this.thirdZoneProfile.lowerLine;
        final int[] awase = this.thirdZoneProfile.awase;
        int i = 0;
        while (true) {
            while (i < 6) {
                if (upperLine[i] != payloadFour.channelsA[i]) {
                    b = false;
                }
                else if (lowerLine[i] != payloadFour.channelsB[i]) {
                    b = false;
                }
                else {
                    ++i;
                    continue;
                }
                return b;
            }
            int j = 0;
            while (j < awase.length) {
                if (awase[j] != payloadFour.channelsC[j]) {
                    b = false;
                    return b;
                }
                ++j;
            }
            b = true;
            return b;
        }
    }

    /**
     * Counts the nonzero entries of two 14-entry rows in three groups: indices 0 to 3, 4 to 9 and
     * 10 to 13. Upper-row counts go to result entries 0 to 2 and lower-row counts to 3 to 5. For
     * example, an upper row of all 1s gives 4, 6 and 4.
     */
    public final int[] countNonZeroGroups(final int[] array, final int[] array2) {
        final int[] array3 = new int[6];
        for (int i = 0; i < 4; ++i) {
            if (array[i] != 0) {
                final int[] array4 = array3;
                final int n = 0;
                ++array4[n];
            }
            if (array2[i] != 0) {
                final int[] array5 = array3;
                final int n2 = 3;
                ++array5[n2];
            }
        }
        for (int j = 4; j < 10; ++j) {
            if (array[j] != 0) {
                final int[] array6 = array3;
                final int n3 = 1;
                ++array6[n3];
            }
            if (array2[j] != 0) {
                final int[] array7 = array3;
                final int n4 = 4;
                ++array7[n4];
            }
        }
        for (int k = 10; k < 14; ++k) {
            if (array[k] != 0) {
                final int[] array8 = array3;
                final int n5 = 2;
                ++array8[n5];
            }
            if (array2[k] != 0) {
                final int[] array9 = array3;
                final int n6 = 5;
                ++array9[n6];
            }
        }
        return array3;
    }

    /**
     * Receives the model number string read by readDeviceName. It is called only when the
     * characteristic read succeeded.
     */
    public interface StringReadCallback
    {
        void onStringRead(String value);
    }
}
