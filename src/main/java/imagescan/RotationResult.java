/*
 * Pairs a rotation direction with named float scores.
 */
package imagescan;

import java.util.Map;

public final class RotationResult {
    public final RotateDirection direction;
    public final Map<String, Float> scores;

    public RotationResult(RotateDirection rotateDirection, Map<String, Float> scores) {
        this.direction = rotateDirection;
        this.scores = scores;
    }
}
