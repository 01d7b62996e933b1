/*
 * Interpolates between two packed ARGB colors for property animations, blending red, green and
 * blue in an approximately linear-light space and alpha directly. The shared instance can be
 * reused because evaluate keeps no state between calls.
 */
package animation;

import android.animation.TypeEvaluator;

public final class ArgbEvaluator implements TypeEvaluator {
    public static final ArgbEvaluator instance = new ArgbEvaluator();

    @Override // android.animation.TypeEvaluator
    public final Object evaluate(float f, Object obj, Object obj2) {
        Integer num = (Integer) obj;
        Integer num2 = (Integer) obj2;
        // Both endpoints must be Integer values; alpha is only scaled to 0..1 and is never
        // gamma-adjusted.
        float intValue = (num.intValue() >> 24) & 255;
        float intValue2 = intValue / 255.0f;
        // Raising each 0..1 channel to 2.2 approximates linear light, and the 1/2.2 exponent near
        // the end converts back. Example at f = 0.5 with red going from 0 to 255: linear 0 and 1
        // lerp to 0.5, and 0.5^(1/2.2) ≈ 0.73, which times 255 rounds to 186 rather than 128.
        float pow = (float) Math.pow(((num.intValue() >> 16) & 255) / 255.0f, 2.2d);
        float pow2 = (float) Math.pow(((num.intValue() >> 8) & 255) / 255.0f, 2.2d);
        float pow3 = (float) Math.pow((num.intValue() & 255) / 255.0f, 2.2d);
        float pow4 = (float) Math.pow(((num2.intValue() >> 16) & 255) / 255.0f, 2.2d);
        float pow5 = (float) Math.pow(((num2.intValue() >> 8) & 255) / 255.0f, 2.2d);
        float pow6 = (float) Math.pow((num2.intValue() & 255) / 255.0f, 2.2d);
        float lerp = (((num2.intValue() >> 24) & 255) / 255.0f - intValue2) * f + intValue2;
        float lerp2 = (pow4 - pow) * f + pow;
        float lerp3 = (pow5 - pow2) * f + pow2;
        float lerp4 = (pow6 - pow3) * f + pow3;
        float pow7 = (float) Math.pow(lerp2, 0.45454545454545453d) * 255.0f;
        float pow8 = (float) Math.pow(lerp3, 0.45454545454545453d) * 255.0f;
        float pow9 = (float) Math.pow(lerp4, 0.45454545454545453d) * 255.0f;
        return Integer.valueOf(Math.round(pow9) | (Math.round(lerp * 255.0f) << 24) | (Math.round(pow7) << 16) | (Math.round(pow8) << 8));
    }
}
