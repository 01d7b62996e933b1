package app.trend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import app.brushing.BrushingPlan;
import app.brushing.ToothbrushPlan;
import ble.BleCommandParser;
import ble.PacketParser;

public class StrokeTrackerTest {

    /** Counts the windows the tracker closes and keeps the slot positions it hands out. */
    private static final class WindowCounter extends AngleListener {
        int closed = 0;
        List<Integer> slots;

        @Override public void writeResult(AngleOutput output) { }
        @Override public void classifyBand(AngleState state, PacketParser packet, int step, int segment) { }
        @Override public void finishWindow() { closed++; }
        @Override public void reset() { }
        @Override public void clearWindow() { }
        @Override public void setSamples(List<Integer> positions) { slots = new ArrayList<>(positions); }
    }

    @Test
    public void courseStepsCarryTheirPartsAndTimings() {
        // Sequence 1, brush head 3, standard time: four surfaces, then four biting surfaces.
        ToothbrushPlan plan = new ToothbrushPlan(1, 3, 0, false);
        assertEquals(8, plan.steps.size());

        BrushingPlan upperOuter = (BrushingPlan) plan.steps.get(0);
        assertTrue(upperOuter.upper);
        assertEquals(R.raw.tc_ue_omote_47_v001, upperOuter.getVideoResId());
        assertEquals(0, upperOuter.firstPosition);
        assertEquals(2, upperOuter.thirdPosition);
        assertEquals(9 + 8 + 9, upperOuter.firstTiming + upperOuter.secondTiming + upperOuter.thirdTiming);

        // The lower outer surface, taken from the left like the upper one, plays the left-hand clip.
        assertEquals(R.raw.tc_shita_omote_48_v001, ((BrushingPlan) plan.steps.get(1)).getVideoResId());

        // A biting surface is one part (the left bite, 6) lasting 4 s.
        BrushingPlan upperLeftBite = (BrushingPlan) plan.steps.get(4);
        assertEquals(6, upperLeftBite.firstPosition);
        assertEquals(-1, upperLeftBite.secondPosition);
        assertEquals(4, upperLeftBite.firstTiming);
    }

    @Test
    public void trackerClosesAWindowAtTheEndOfEachPartAndMovesToTheNextStep() {
        List<BrushingPlan> steps = new ArrayList<>();
        for (Object step : new ToothbrushPlan(1, 3, 0, false).steps) {
            steps.add((BrushingPlan) step);
        }
        StrokeTracker tracker = new StrokeTracker();
        WindowCounter counter = new WindowCounter();
        tracker.listeners.add(counter);

        for (int second = 0; second <= 26; second++) {
            tracker.onSample(1, 0, steps, String.format("00:%02d", second), true, 1, false);
        }

        // The first step's parts end at 9, 17 and 26 s.
        assertEquals(3, counter.closed);
        assertEquals(1, tracker.index);
        // Upper parts keep their slots, lower ones are shifted by 8.
        assertEquals(Integer.valueOf(0), counter.slots.get(0));
        assertEquals(Integer.valueOf(8 + 2), counter.slots.get(3));
    }

    @Test
    public void statusFrameIsRatedForPushAndMoveOverFiveFrameWindowsPerPart() {
        // Status "01": angle 0x3D3 in bytes 12-13 is -45 degrees, push 2 in byte 14, staying in 15.
        PacketParser frame = new PacketParser();
        frame.parsePacket(BleCommandParser.hexToBytes("30130041" + "01" + "12000000000000" + "D303" + "02" + "10" + "0000000000"));
        assertEquals(-45, frame.angle);
        assertEquals(2, frame.pressure);
        assertEquals(1, frame.movement);

        Filter push = new Filter();
        Interpreter move = new Interpreter();
        StrokeTracker tracker = new StrokeTracker();
        tracker.listeners.add(push);
        tracker.listeners.add(move);
        int[] levels = {2, 2, 0, 2, 3, 3};
        AngleState state = null;
        for (int i = 0; i < levels.length; i++) {
            frame.pressure = levels[i];
            state = tracker.evaluate(frame, 0, false, 1);
            // nothing is rated before the window holds five frames
            if (i < 4) assertEquals(4, state.minLevel);
        }
        // the window's most frequent level: strong push, the warning border; the head stays put
        assertEquals(2, state.minLevel);
        assertEquals(1, state.maxLevel);
        // the next part starts on an empty window
        frame.pressure = 3;
        assertEquals(4, tracker.evaluate(frame, 0, false, 2).minLevel);
        tracker.notifyListeners();
        assertEquals(Integer.valueOf(2), push.results.get(0));
        assertEquals(Integer.valueOf(1), move.results.get(0));
    }
}
