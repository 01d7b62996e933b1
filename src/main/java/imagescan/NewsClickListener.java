package imagescan;

/**
 * Grade thresholds for ImageAnalyzer.gradeSample: gap limits (warn below fail), the gap limits of
 * the type graded on the gap only, and confidence limits (fail below warn).
 */
public final class NewsClickListener {
    public final float warnGap;
    public final float failGap;
    public final float specialWarnGap;
    public final float specialFailGap;
    public final float failConfidence;
    public final float warnConfidence;

    public NewsClickListener(float warnGap, float failGap, float specialWarnGap, float specialFailGap,
                             float failConfidence, float warnConfidence) {
        this.warnGap = warnGap;
        this.failGap = failGap;
        this.specialWarnGap = specialWarnGap;
        this.specialFailGap = specialFailGap;
        this.failConfidence = failConfidence;
        this.warnConfidence = warnConfidence;
    }
}
