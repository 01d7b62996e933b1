package app.trend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ble.PacketParser;

/**
 * Push detector of a one-sensor brush: reduces each window of push levels to its most frequent
 * level and lays the results out over the 16 slots that StrokeTracker hands over. The push level
 * of a status frame is not known yet (notes/ble.md), so classifyBand records none and every slot
 * stays -1 until the toothbrush issue supplies it.
 */
public class Filter extends AngleListener {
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

    @Override
    public void classifyBand(AngleState state, PacketParser packet, int step, int segment) {
    }

    @Override
    public void finishWindow() {
        int best = -1;
        int bestCount = 0;
        for (Integer value : samples) {
            int count = 0;
            for (Integer other : samples) {
                if (other.equals(value)) count++;
            }
            if (count > bestCount) {
                best = value;
                bestCount = count;
            }
        }
        results.add(best);
        samples.clear();
    }

    @Override
    public void reset() {
        positions.clear();
        samples.clear();
        results.clear();
    }

    @Override
    public void clearWindow() {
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
