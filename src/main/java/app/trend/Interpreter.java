package app.trend;

import java.util.Arrays;

import ble.PacketParser;

/**
 * Move detector (DT73 only): rates each frame by whether the head stays on one spot (1) or moves
 * (0), with the same window reduction as the push detector, written to the move slots.
 */
public final class Interpreter extends Filter {
    @Override
    public int valueOf(PacketParser packet) {
        return packet.movement;
    }

    /** A head that stays on one spot shows the move hint. */
    @Override
    public void flag(AngleState state, int rated) {
        if (rated > 0) {
            state.maxLevel = rated;
        }
    }

    @Override
    public void writeResult(AngleOutput output) {
        int[] combined = layout();
        output.bucketE = Arrays.copyOfRange(combined, 0, 8);
        output.bucketF = Arrays.copyOfRange(combined, 8, 16);
    }
}
