package vision;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import imagescan.CalculationStatus;
import imagescan.ContourRegion;
import imagescan.ErrorCode;
import imagescan.Evaluation;
import imagescan.RecognitionResult;
import imagescan.RotationResult;

/**
 * Turns a finished bristle Evaluation into the recognition result: its confidence is the mean
 * bristle length in mm over the columns, its scores join the evaluation's and the rotation's.
 * An evaluation that is not OK gives no result.
 */
public final class ResultBuilder implements Function<Object, Optional<RecognitionResult>> {
    public final ShapeMatcher matcher;
    public final RotationResult rotation;
    public final ContourRegion base;
    public final ContourRegion bristles;
    public final ErrorCode errorCode;
    public final Bitmap bitmap;
    public final int kind;

    public ResultBuilder(ShapeMatcher matcher, RotationResult rotation, ContourRegion base, ContourRegion bristles,
                         ErrorCode errorCode, Bitmap bitmap, int kind) {
        this.matcher = matcher;
        this.rotation = rotation;
        this.base = base;
        this.bristles = bristles;
        this.errorCode = errorCode;
        this.bitmap = bitmap;
        this.kind = kind;
    }

    @Override
    public Optional<RecognitionResult> apply(Object value) {
        Evaluation evaluation = (Evaluation) value;
        if (evaluation.status != CalculationStatus.OK || evaluation.curve.points.isEmpty()) {
            return Optional.empty();
        }
        float sum = 0;
        for (float length : evaluation.curve.points.values()) sum += length;
        float mean = sum / evaluation.curve.points.size();
        Map<String, Float> scores = new HashMap<>(evaluation.scores);
        scores.putAll(rotation.scores);
        return Optional.of(new RecognitionResult(errorCode, mean, bitmap, evaluation.curve, scores));
    }
}
