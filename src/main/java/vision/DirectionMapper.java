package vision;

import java.util.function.Function;

import imagescan.RotateDirection;
import shape.ShapeResult;

/**
 * Keeps the brush type's shape unless the head is turned about its axis (POSITIVE or NEGATIVE),
 * where the side view does not show the true bristle length: then null, so the measurement ends
 * empty. NO_ROTATE and UNKNOWN (too little of the base under the bristles to tell) keep it.
 */
public final class DirectionMapper implements Function<ShapeResult, ShapeResult> {
    public final RotateDirection direction;
    public final int kind;

    public DirectionMapper(RotateDirection direction, int kind) {
        this.direction = direction;
        this.kind = kind;
    }

    @Override
    public ShapeResult apply(ShapeResult shape) {
        return direction == RotateDirection.POSITIVE || direction == RotateDirection.NEGATIVE ? null : shape;
    }
}
