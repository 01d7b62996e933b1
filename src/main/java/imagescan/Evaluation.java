/*
 * Outcome of an evaluation: a status, an optional curve and named float scores.
 */
package imagescan;

import java.util.Map;

public final class Evaluation {
    public final CalculationStatus status;
    public final Curve curve;
    public final Map<String, Float> scores;

    /**
     * The scores-only form sets the status to CALCULATION_ERROR and the curve to null, so check
     * status before reading curve.
     */
    public Evaluation(Map<String, Float> scores) {
        CalculationStatus status = CalculationStatus.CALCULATION_ERROR;
        this.status = status;
        Curve curve = null;
        this.curve = curve;
        this.scores = scores;
    }

    public Evaluation(CalculationStatus status, Curve curve, Map<String, Float> scores) {
        this.status = status;
        this.curve = curve;
        this.scores = scores;
    }
}
