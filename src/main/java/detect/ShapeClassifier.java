package detect;

import java.util.EnumMap;
import java.util.Map;

import imagescan.ErrorCode;
import shape.ShapeResult;

/**
 * Side-view shape of each brush type the classifier can report. DEFAULT has none.
 */
public final class ShapeClassifier {
    public static final Map<ErrorCode, ShapeResult> shapes = new EnumMap<>(ErrorCode.class);

    static {
        shapes.put(ErrorCode.EW_0800, new ShapeResult(30.0f, 8));
        shapes.put(ErrorCode.EW_0801, new ShapeResult(25.0f, 8));
        shapes.put(ErrorCode.EW_0810, new ShapeResult(33.0f, 8));
        shapes.put(ErrorCode.EW_0820, new ShapeResult(30.0f, 8));
    }

    private ShapeClassifier() {
    }
}
