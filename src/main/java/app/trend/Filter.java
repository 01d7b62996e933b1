package app.trend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.PacketParser;
import util.CalendarModel;

/**
 * Push detector of a one-sensor brush: rates each status frame by the push level the brush reports
 * (0 none to 3 strongest), reduces each window of rated frames to its most frequent level and lays
 * the results out over the 16 slots that StrokeTracker hands over.
 */
public class Filter extends AngleListener {
    /**
     * A frame is rated once this holds five levels, by the level it holds most often; cleared
     * whenever step or segment changes, as the angle detector's window is.
     */
    public final CalendarModel window = new CalendarModel(5, 1);
    public final ArrayList<Integer> positions = new ArrayList<>();
    public final ArrayList<Integer> samples = new ArrayList<>();
    public final ArrayList<Integer> results = new ArrayList<>();
    public int level = 3;

    @Override
    public void writeResult(AngleOutput output) {
        int[] combined = layout();
        output.bucketA = Arrays.copyOfRange(combined, 0, 8);
        output.bucketB = Arrays.copyOfRange(combined, 8, 16);
    }

    /** Result of window i goes to slot positions[i]; slots without a finished window stay -1. */
    public final int[] layout() {
        int[] combined = new int[16];
        Arrays.fill(combined, -1);
        for (int i = 0; i < positions.size() && i < results.size(); i++) {
            int slot = positions.get(i);
            if (slot >= 0 && slot < 16) {
                combined[slot] = results.get(i);
            }
        }
        return combined;
    }

    /** The frame's value this detector rates. */
    public int valueOf(PacketParser packet) {
        return packet.pressure;
    }

    /** Level 3 is too strong (the error hint), level 2 strong (the warning border). */
    public void flag(AngleState state, int rated) {
        if (rated == 3) {
            state.minLevel = 1;
        } else if (rated == 2) {
            state.minLevel = 2;
        }
    }

    @Override
    public void classifyBand(AngleState state, PacketParser packet, int step, int segment) {
        window.add(valueOf(packet));
        if (window.size() < 5) {
            return;
        }
        int rated = mostFrequent(window.samples);
        samples.add(rated);
        flag(state, rated);
    }

    @Override
    public void finishWindow() {
        results.add(mostFrequent(samples));
        samples.clear();
    }

    /** The value met most often, the first of equals; -1 for none. */
    public static int mostFrequent(List<Integer> values) {
        int best = -1;
        int bestCount = 0;
        for (Integer value : values) {
            int count = 0;
            for (Integer other : values) {
                if (other.equals(value)) count++;
            }
            if (count > bestCount) {
                best = value;
                bestCount = count;
            }
        }
        return best;
    }

    @Override
    public void reset() {
        window.clear();
        positions.clear();
        samples.clear();
        results.clear();
    }

    @Override
    public void clearWindow() {
        window.clear();
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void setSamples(List<Integer> positions) {
        this.positions.clear();
        this.positions.addAll(positions);
    }
}
