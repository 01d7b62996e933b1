/*
 * Value object for one property's animation timing: delay, duration and interpolator are fixed
 * when built, while the repeat settings can change afterwards. equals, hashCode and toString all
 * read the same five settings, so the three stay consistent.
 */
package animation;

import android.animation.TimeInterpolator;

/**
 * The timing of one animated property in a MotionSpec: start delay, duration, interpolator and
 * repeat settings. Two timings are equal when all of these are.
 */
public final class Timing {
    public final long delay;
    public final long duration;
    public final TimeInterpolator interpolator;
    /**
     * repeatCount starts at 0 and repeatMode at 1. Both feed equals and hashCode, so changing them
     * on a Timing already held as a hash key breaks its lookup.
     */
    public int repeatCount;
    public int repeatMode = 1;

    public Timing(long delay, long duration, TimeInterpolator interpolator) {
        this.delay = delay;
        this.duration = duration;
        this.interpolator = interpolator;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Timing)) {
            return false;
        }
        Timing that = (Timing) o;
        // Interpolators match by class alone, so two separate instances of one interpolator class
        // count as equal. interpolator must be non-null on both sides, or this throws
        // NullPointerException.
        return delay == that.delay && duration == that.duration && repeatCount == that.repeatCount
                && repeatMode == that.repeatMode && interpolator.getClass().equals(that.interpolator.getClass());
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, with the interpolator by class, so
        // equal timings always share a hash.
        int result = Long.hashCode(delay);
        result = 31 * result + Long.hashCode(duration);
        result = 31 * result + interpolator.getClass().hashCode();
        result = 31 * result + repeatCount;
        return 31 * result + repeatMode;
    }

    @Override
    public String toString() {
        // The hex identity hash tells equal instances apart in logs, and the surrounding newlines
        // put each timing on its own line.
        return "\n" + getClass().getName() + '{' + Integer.toHexString(System.identityHashCode(this)) + " delay: " + delay
                + " duration: " + duration + " interpolator: " + interpolator.getClass() + " repeatCount: " + repeatCount
                + " repeatMode: " + repeatMode + "}\n";
    }
}
