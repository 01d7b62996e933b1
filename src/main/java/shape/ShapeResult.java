package shape;

/**
 * Known shape of one brush type for the side view: the real length of its base (head) in mm,
 * which turns pixels into mm, and how many columns the bristle field is measured in.
 */
public final class ShapeResult {
    public final float baseLengthMm;
    public final int columns;

    public ShapeResult(float baseLengthMm, int columns) {
        this.baseLengthMm = baseLengthMm;
        this.columns = columns;
    }
}
