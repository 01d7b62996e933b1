package app.brushing;

/**
 * One clip of the point-brush (induction) playlist that InductionPlan builds. pointPosition is the
 * tooth slot (0 to 13) of a point clip; the three positions are the parts of a jaw-side clip.
 * -1 means none.
 */
public final class AlternativeVideoItem {
    /**
     * Tooth slot for each index of a 14-entry type row, in forward and in reversed order.
     */
    public static int[] sequence = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    public static int[] reversedSequence = new int[]{13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0};

    public boolean upper;
    public int videoRes;
    public String videoName;
    public int pointPosition = -1;
    public int firstPosition = -1;
    public int secondPosition = -1;
    public int thirdPosition = -1;
    public int rangeStart = -1;
    public int rangeEnd = -1;

    public final int getVideoResId() {
        return this.videoRes;
    }
}
