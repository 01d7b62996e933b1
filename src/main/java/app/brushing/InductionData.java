/*
 * Holds one induction record: an id, a type code, a date string, a target brush, and whether the
 * record has been shown.
 */
package app.brushing;

public final class InductionData {

    public String id;
    public String targetBrush;
    public int type;
    public String date;
    public Boolean visible = Boolean.FALSE;

    public InductionData(String id, int type, String date, String targetBrush, boolean visible) {
        this.id = id;
        this.type = type;
        this.date = date;
        this.targetBrush = targetBrush;
        this.visible = visible;
    }

    /**
     * Compares id, target brush, type and date, but ignores visible.
     */
    public final boolean matches(InductionData other) {
        return this.id.equals(other.id) && this.targetBrush.equals(other.targetBrush) && this.type == other.type && this.date.equals(other.date);
    }
}
