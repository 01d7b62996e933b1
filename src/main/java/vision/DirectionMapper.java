package vision;

import java.util.function.Function;

import imagescan.RotateDirection;
import shape.ShapeResult;

/**
 * Keeps the brush type's shape only when the direction of the bristles could be told; an UNKNOWN
 * direction gives null, so the measurement ends empty.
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
        return direction == RotateDirection.UNKNOWN ? null : shape;
    }
}
