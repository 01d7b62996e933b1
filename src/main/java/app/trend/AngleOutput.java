package app.trend;

import java.util.ArrayList;

/**
 * Results of one brushing session, per sensor, as the detectors write them: 8 slots per jaw half,
 * -1 where a slot has no result. A/B push, C/D angle, E/F move (first and second half each).
 */
public final class AngleOutput {
    public int[] bucketA;
    public int[] bucketB;
    public int[] bucketC;
    public int[] bucketD;
    public int[] bucketE;
    public int[] bucketF;
    public ArrayList history;
}
