package app.trend;

import java.util.Arrays;

/**
 * Move detector (DT73 only): the same window reduction as the push detector, written to the move
 * slots of the output.
 */
public final class Parser extends Filter {
    @Override
    public void writeResult(AngleOutput output) {
        int[] combined = layout();
        output.bucketE = Arrays.copyOfRange(combined, 0, 8);
        output.bucketF = Arrays.copyOfRange(combined, 8, 16);
    }
}
