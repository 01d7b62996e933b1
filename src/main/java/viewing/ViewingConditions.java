/*
 * Computes the CAM16 viewing-condition constants from a white point, an adapting luminance, a
 * background L*, a surround and a discounting flag. make derives every field in one pass, and the
 * private constructor only stores them. DEFAULT is built through make in the same way, so callers
 * read the precomputed factors instead of recomputing them for each colour.
 */
package viewing;

import colorspace.ColorMath;

/**
 * CAM16 viewing conditions. DEFAULT: D65 white, adapting luminance 200/pi * Y(L*50) / 100, a mid
 * grey (L* 50) background, average surround (2.0), no discounting of the illuminant.
 */
public final class ViewingConditions {
    /**
     * The adapting luminance works out to about 11.73: yFromLstar(50) ≈ 18.42, and 200/π × 18.42 /
     * 100 ≈ 11.73.
     */
    public static final ViewingConditions DEFAULT = make(new float[]{95.047f, 100.0f, 108.883f},
            (float) (200.0 / Math.PI * yFromLstar(50.0) / 100.0), 50.0f, 2.0f, false);

    public final float backgroundRatio;
    public final float achromaticWhite;
    public final float backgroundInduction;
    public final float chromaticInduction;
    public final float surroundFactor;
    public final float surroundExponent;
    public final float[] rgbD;
    public final float luminanceAdaptation;
    public final float luminanceAdaptationRoot;
    public final float lightnessExponent;

    private ViewingConditions(float n, float aw, float nbb, float ncb, float nc, float c, float[] rgbD,
                              float fl, float flRoot, float z) {
        this.backgroundRatio = n;
        this.achromaticWhite = aw;
        this.backgroundInduction = nbb;
        this.chromaticInduction = ncb;
        this.surroundFactor = nc;
        this.surroundExponent = c;
        this.rgbD = rgbD;
        this.luminanceAdaptation = fl;
        this.luminanceAdaptationRoot = flRoot;
        this.lightnessExponent = z;
    }

    static double yFromLstar(double lstar) {
        // Converts L* to relative luminance Y on a 0–100 scale, using the cube curve above L* 8
        // and the linear segment at or below it; for example, L* 50 gives 100 × (66/116)³ ≈ 18.42.
        return lstar > 8.0 ? 100.0 * Math.pow((lstar + 16.0) / 116.0, 3.0) : 100.0 * lstar / (24389.0 / 27.0);
    }

    public static ViewingConditions make(float[] whitePoint, float adaptingLuminance, float backgroundLstar,
                                         float surround, boolean discountingIlluminant) {
        float[][] m = ColorMath.xyzToCam16Rgb;
        float[] rgbW = new float[3];
        for (int i = 0; i < 3; i++) {
            rgbW[i] = whitePoint[0] * m[i][0] + whitePoint[1] * m[i][1] + whitePoint[2] * m[i][2];
        }
        // A surround of 0–2 gives F from 0.8 to 1.0. With surround 2.0, f is 1.0, so c takes the
        // upper branch with a weight of (1.0 − 0.9) × 10 = 1 and comes out as 0.69.
        float f = 0.8f + surround / 10.0f;
        float c = f >= 0.9f ? 0.59f + (0.69f - 0.59f) * ((f - 0.9f) * 10.0f)
                : 0.525f + (0.59f - 0.525f) * ((f - 0.8f) * 10.0f);
        // Degree of adaptation D; discounting the illuminant forces full adaptation, and any other
        // result is clamped to [0, 1] on the next line.
        float d = discountingIlluminant ? 1.0f
                : f * (1.0f - (float) (1.0 / 3.6 * Math.exp((-adaptingLuminance - 42.0) / 92.0)));
        d = Math.max(0.0f, Math.min(1.0f, d));
        float[] rgbD = new float[3];
        for (int i = 0; i < 3; i++) {
            // Per-channel gain: with d = 1 the white's channel is scaled to 100, and with d = 0
            // the gain is 1, leaving it unchanged.
            rgbD[i] = d * (100.0f / rgbW[i]) + 1.0f - d;
        }
        float k = 1.0f / (5.0f * adaptingLuminance + 1.0f);
        float k4 = k * k * k * k;
        float k4F = 1.0f - k4;
        // The luminance adaptation factor FL, built from k = 1/(5·La + 1).
        float fl = k4 * adaptingLuminance + 0.1f * k4F * k4F * (float) Math.cbrt(5.0 * adaptingLuminance);
        // n is the background's luminance relative to the white. With L* 50 and a white Y of 100,
        // n ≈ 0.184, which gives z ≈ 1.48 + 0.429 = 1.909 and nbb ≈ 0.725 / 0.713 ≈ 1.017.
        float n = (float) yFromLstar(backgroundLstar) / whitePoint[1];
        float z = 1.48f + (float) Math.sqrt(n);
        float nbb = 0.725f / (float) Math.pow(n, 0.2);
        float[] rgbA = new float[3];
        for (int i = 0; i < 3; i++) {
            float factor = (float) Math.pow(fl * rgbD[i] * rgbW[i] / 100.0, 0.42);
            rgbA[i] = 400.0f * factor / (factor + 27.13f);
        }
        float aw = (2.0f * rgbA[0] + rgbA[1] + 0.05f * rgbA[2]) * nbb;
        // Background and chromatic induction share nbb, and the stored root is FL to the power
        // 0.25.
        return new ViewingConditions(n, aw, nbb, nbb, f, c, rgbD, fl, (float) Math.pow(fl, 0.25), z);
    }
}
