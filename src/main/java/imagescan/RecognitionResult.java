/*
 * Recognition outcome built on androidx Pair, with a type string as first and an image as second.
 * It adds an error code, a confidence, scores and a mutable timestamp.
 */
package imagescan;

import android.graphics.Bitmap;

import androidx.core.util.Pair;

import java.util.Collections;
import java.util.Map;

public final class RecognitionResult extends Pair {
    public long timestamp;
    public final float confidence;
    public ErrorCode errorCode;
    public final Map<String, Float> scores;

    /**
     * The type-only form has a null image, the DEFAULT error, an empty immutable score map and
     * zero confidence.
     */
    public RecognitionResult(String type) {
        super(type, (Bitmap) null);
        ErrorCode errorCode = ErrorCode.DEFAULT;
        Map<String, Float> scores = Collections.emptyMap();
        float confidence = 0.0f;
        this.errorCode = errorCode;
        this.scores = scores;
        this.confidence = confidence;
    }

    /**
     * The first value is always "E000", whatever errorCode is passed.
     */
    public RecognitionResult(ErrorCode errorCode, float conf, Bitmap image, Curve curve, Map<String, Float> scores) {
        super("E000", image);
        this.confidence = conf;
        this.errorCode = errorCode;
        this.scores = scores;
    }
}
