/*
 * Process-wide controller for a brushing session that joins shared singletons: a StrokeTracker
 * whose listener chain turns sensor data into angle output, a TimerState value, a TimerEngine
 * holding elapsed time and alarm flags, and a ColorState. initialize must run first, because the
 * other methods use these fields without null checks. It also points the engine back at this
 * controller so the engine can reach listener. resetState rebuilds the tracker chain for the
 * connected device model, and advanceSeconds moves the elapsed counter and reports each new mm:ss
 * label.
 */
package app.timer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;

import app.ble.BleManager;
import app.brushing.BrushingPlan;
import app.course.BrushingCourse;
import app.trend.AngleDetector;
import app.trend.AngleListener;
import app.trend.AngleOutput;
import app.trend.Filter;
import app.trend.Interpreter;
import app.trend.Parser;
import app.trend.StrokeTracker;

import ble.RecordSet;

import notify.settings.NotificationSettingData;
import preference.PreferenceStore;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class SessionController {
    /**
     * Keeps a Context in a static field; getInstance stores whichever context came first and
     * ignores later ones.
     */
    @SuppressLint({"StaticFieldLeak"})
    public static SessionController instance;
    public Context context = null;
    public TimerListener listener = null;
    public List<BrushingPlan> observers = null;
    public int sideIndex = -1;
    public int areaIndex = -1;
    public int targetSeconds = 120;
    public StrokeTracker meter = null;
    public TimerState fieldState = null;
    public TimerEngine tickHandler = null;
    public ColorState colorState = null;
    public DisplayState timerState = null;
    public int lapCount = 0;
    public long elapsedMillis = 0;
    public boolean running = false;
    public boolean firstStart = true;
    public BrushingCourse recorder = null;
    public RecordSet buckets = new RecordSet();

    public SessionController(Context context2) {
        this.context = context2;
    }

    public static SessionController getInstance(Context context2) {
        if (instance == null) {
            instance = new SessionController(context2);
        }
        return instance;
    }

    /**
     * Pushes the current output to every stage in the tracker chain, in the order resetState added
     * them.
     */
    public final void notifyObservers() {
        StrokeTracker tracker = this.meter;
        if (!tracker.listeners.isEmpty()) {
            for (AngleListener detector : (ArrayList<AngleListener>) tracker.listeners) {
                detector.writeResult(tracker.output);
            }
        }
    }

    /**
     * Cancels any pending tick task first, so advancing by hand and the handler-driven tick never
     * overlap.
     */
    public final void advanceSeconds(int i) {
        TimerEngine engine = this.tickHandler;
        Handler handler = engine.handler;
        if (handler != null) {
            handler.removeCallbacks(engine.tickTask);
            engine.handler = null;
            engine.tickTask = null;
            engine.ticking = false;
        }
        TimerEngine engine2 = this.tickHandler;
        // Pins the second alarm threshold to 90 on every call, whatever it was before.
        if (engine2.alarmTwoSeconds != 90) {
            engine2.alarmTwoSeconds = 90;
        }
        this.timerState = new DisplayState();
        this.fieldState.value = 1;
        TimerEngine engine3 = this.tickHandler;
        String label;
        // the elapsed counter advances by 88200 per second
        if (88200L > (engine3.elapsedMillis += (long) i)) {
            label = "00:00";
        } else {
            StringBuilder builder = new StringBuilder();
            // For example, an elapsed value of 5,380,200 is 61 seconds: minutes 1, seconds 1,
            // label "01:01".
            int totalSeconds = (int) (engine3.elapsedMillis / 88200L);
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            // Minutes and seconds are padded to two digits; 100 or more minutes print in full.
            if (minutes / 10 == 0) {
                builder.append("0");
            }
            builder.append(minutes);
            builder.append(":");
            if (seconds / 10 == 0) {
                builder.append("0");
            }
            builder.append(seconds);
            // checkAlarmTwo fires onAlarmOne and checkWarning fires onAlarmTwo; each fires at most
            // once until TimerEngine.reset clears its flag.
            if (totalSeconds >= engine3.alarmTwoSeconds) {
                engine3.checkAlarmTwo(totalSeconds);
            }
            if (totalSeconds >= engine3.alarmOneSeconds) {
                engine3.checkWarning(totalSeconds);
            }
            // An unchanged label becomes the empty string, so the listener hears only about a new
            // second.
            if (builder.toString().equals(engine3.label)) {
                label = "";
            } else {
                engine3.label = builder.toString();
                label = builder.toString();
            }
        }
        if (label.equals("")) {
            return;
        }
        DisplayState state = this.timerState;
        state.label = label;
        // listener must be set by the time a label change reaches this call.
        this.listener.onLabelChanged(state);
    }

    public final void stop() {
        this.tickHandler.stop();
    }

    /**
     * Clears and rebuilds the tracker chain from the ordinal of BleManager.connectionState.
     * Ordinal 0 uses a Filter alone (level 1), 1 a Parser then an AngleDetector (level 2), 2 adds
     * an Interpreter (level 3), and 3 leaves the chain empty (level 4). Existing stage objects are
     * reused and stages the level doesn't use are set to null. Then every tracking counter is
     * cleared, each stage is reset and configured, and the record buckets are replaced.
     */
    public final void resetState() {
        StrokeTracker tracker = this.meter;
        BleManager.DeviceModel connectionState = BleManager.connectionState;
        tracker.listeners.clear();
        int ordinal = connectionState.ordinal();
        if (ordinal == 0) {
            tracker.currentLevel = 1;
            if (tracker.filter == null) {
                tracker.filter = new Filter();
            }
            tracker.interpreter = null;
            tracker.detector = null;
            tracker.parser = null;
            tracker.listeners.add(tracker.filter);
        } else if (ordinal == 1) {
            tracker.currentLevel = 2;
            if (tracker.parser == null) {
                tracker.parser = new Parser();
            }
            if (tracker.detector == null) {
                tracker.detector = new AngleDetector();
            }
            tracker.filter = null;
            tracker.interpreter = null;
            tracker.listeners.add(tracker.parser);
            tracker.listeners.add(tracker.detector);
        } else if (ordinal == 2) {
            tracker.currentLevel = 3;
            if (tracker.parser == null) {
                tracker.parser = new Parser();
            }
            if (tracker.detector == null) {
                tracker.detector = new AngleDetector();
            }
            if (tracker.interpreter == null) {
                tracker.interpreter = new Interpreter();
            }
            tracker.filter = null;
            tracker.listeners.add(tracker.parser);
            tracker.listeners.add(tracker.detector);
            tracker.listeners.add(tracker.interpreter);
        } else if (ordinal == 3) {
            tracker.currentLevel = 4;
            tracker.filter = null;
            tracker.interpreter = null;
            tracker.detector = null;
            tracker.parser = null;
        }
        // A new output object, so the bucket getters no longer see the previous session's arrays.
        tracker.output = new AngleOutput();
        tracker.awaitingStroke = false;
        tracker.lastIndex = -1;
        tracker.count = 0;
        tracker.intervals.clear();
        tracker.index = 0;
        tracker.previousType = 0;
        tracker.offset = 0;
        tracker.reversed = false;
        tracker.rotation = 0;
        // Runs after the counters are cleared, so each stage restarts against the same empty
        // tracker state.
        if (!tracker.listeners.isEmpty()) {
            for (AngleListener detector : (ArrayList<AngleListener>) tracker.listeners) {
                detector.reset();
            }
        }
        StrokeTracker tracker2 = this.meter;
        // The detection level (the model in use: 3 for the brushes with an angle sensor) and the
        // angle sensitivity are loaded on every reset, so a change applies from the next
        // resetState.
        NotificationSettingData settings = PreferenceStore.loadNotificationSettings(this.context);
        if (!tracker2.listeners.isEmpty()) {
            for (AngleListener detector : (ArrayList<AngleListener>) tracker2.listeners) {
                Objects.requireNonNull(detector);
                // The level is 1 when useModel was never stored.
                detector.setLevel(ApplicationCustom.prefs.getInt("useModel", 1));
                detector.setRotation(settings.angleThreshold);
            }
        }
        this.buckets = new RecordSet();
    }

    /**
     * Like suspend, but also sets the TimerState value to 0 when one exists.
     */
    public final void resetTimer() {
        this.tickHandler.reset();
        this.firstStart = true;
        this.running = false;
        TimerState timerState2 = this.fieldState;
        if (timerState2 != null) {
            timerState2.value = 0;
        }
    }

    /**
     * Reuses existing singletons, so a second call keeps the same tracker stages; resetState at
     * the end clears their state.
     */
    public final void initialize() {
        if (StrokeTracker.instance == null) {
            StrokeTracker.instance = new StrokeTracker();
        }
        this.meter = StrokeTracker.instance;
        if (TimerState.instance == null) {
            TimerState.instance = new TimerState();
        }
        this.fieldState = TimerState.instance;
        if (TimerEngine.instance == null) {
            TimerEngine.instance = new TimerEngine();
        }
        this.tickHandler = TimerEngine.instance;
        this.tickHandler.meter = this;
        if (ColorState.instance == null) {
            ColorState.instance = new ColorState();
        }
        this.colorState = ColorState.instance;
        this.tickHandler.reset();
        this.colorState.index = -1;
        this.fieldState.value = 0;
        resetState();
    }

    /**
     * Unlike resetTimer, leaves the TimerState value unchanged.
     */
    public final void suspend() {
        this.firstStart = true;
        this.running = false;
        this.tickHandler.reset();
    }

    /**
     * Returns the array held by the current output; resetState swaps in a new output object.
     */
    public final int[] getBucketA() {
        return (int[]) this.meter.output.bucketA;
    }

    public final int[] getBucketB() {
        return (int[]) this.meter.output.bucketB;
    }

    public final int[] getBucketC() {
        return (int[]) this.meter.output.bucketC;
    }

    public final int[] getBucketD() {
        return (int[]) this.meter.output.bucketD;
    }

    public final int[] getBucketE() {
        return (int[]) this.meter.output.bucketE;
    }

    public final int[] getBucketF() {
        return (int[]) this.meter.output.bucketF;
    }
}
