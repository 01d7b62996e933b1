package app.brushing;

/**
 * One step of a brushing session, as ToothbrushPlan builds it and the timer card, the video player
 * and the stroke tracker read it. Positions are part indexes of one jaw (0 to 7); -1 means none.
 * The timings are seconds: the first part, then the second and the third.
 */
public final class BrushingPlan {
    public boolean upper;
    public int rawResId;
    public String videoName;
    public int firstPosition = -1;
    public int secondPosition = -1;
    public int thirdPosition = -1;
    public int duration;
    public int position;
    public int firstTiming = -1;
    public int secondTiming = -1;
    public int thirdTiming = -1;

    public final void setOrder(int first, int second, int third) {
        this.firstPosition = first;
        this.secondPosition = second;
        this.thirdPosition = third;
    }

    public final int getVideoResId() {
        return this.rawResId;
    }
}
