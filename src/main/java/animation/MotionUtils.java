/*
 * Shares interpolator instances and provides two small interpolation helpers for animation values.
 */
package animation;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

public final class MotionUtils {
    public static final FastOutSlowInInterpolator accelerateDecelerateInterpolator = new FastOutSlowInInterpolator();
    public static final FastOutLinearInInterpolator accelerateInterpolator = new FastOutLinearInInterpolator();
    public static final LinearOutSlowInInterpolator decelerateInterpolator = new LinearOutSlowInInterpolator();
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final DecelerateInterpolator decelerateInterpolatorShared = new DecelerateInterpolator();

    /**
     * Maps f5 from the range f3..f4 onto f..f2 and returns the end values outside that range. For
     * example, with f=0, f2=10, f3=0 and f4=1, f5=0.25 gives 2.5 and f5=2 gives 10.
     */
    public static float clampedLerp(float f, float f2, float f3, float f4, float f5) {
        return f5 < f3 ? f : f5 > f4 ? f2 : (f2 - f) * ((f5 - f3) / (f4 - f3)) + f;
    }

    /**
     * Rounds the offset before adding the start: i=10, i2=20, f=0.25 gives round(2.5)=3, so the
     * result is 13.
     */
    public static int lerpInt(int i, int i2, float f) {
        return Math.round(f * (i2 - i)) + i;
    }
}
