/*
 * Builds and holds per-property animation timing from ObjectAnimators, either given directly or
 * inflated from an animator resource. Each animator's property name keys two maps: one for its
 * value holders and one for a Timing with delay, duration, interpolator and repeat settings.
 * Callers look up timing by property name through getTiming, which insists that the name is
 * present. Equality and hashing compare only the timings, so two specs with the same timings but
 * different values count as equal.
 */
package animation;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.SimpleArrayMap;

public final class MotionSpec {
    public final SimpleArrayMap<String, Timing> timings = new SimpleArrayMap<>();
    public final SimpleArrayMap<String, PropertyValuesHolder[]> propertyValues = new SimpleArrayMap<>();

    public static MotionSpec createFromAnimators(List<Animator> list) {
        MotionSpec motionSpec = new MotionSpec();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Animator animator = list.get(i);
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }
            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            // A later animator with the same property name replaces both map entries of an earlier
            // one.
            motionSpec.propertyValues.put(objectAnimator.getPropertyName(), objectAnimator.getValues());
            String propertyName = objectAnimator.getPropertyName();
            long startDelay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            TimeInterpolator interpolator = objectAnimator.getInterpolator();
            // Platform interpolators are swapped for the shared ones in MotionUtils, and a missing
            // interpolator counts as accelerate-decelerate. Any other interpolator type is kept as
            // it is.
            if ((interpolator instanceof AccelerateDecelerateInterpolator) || interpolator == null) {
                interpolator = MotionUtils.accelerateDecelerateInterpolator;
            } else if (interpolator instanceof AccelerateInterpolator) {
                interpolator = MotionUtils.accelerateInterpolator;
            } else if (interpolator instanceof DecelerateInterpolator) {
                interpolator = MotionUtils.decelerateInterpolator;
            }
            Timing timing = new Timing(startDelay, duration, interpolator);
            timing.repeatCount = objectAnimator.getRepeatCount();
            timing.repeatMode = objectAnimator.getRepeatMode();
            motionSpec.timings.put(propertyName, timing);
        }
        return motionSpec;
    }

    public final Timing getTiming(String str) {
        // Throws IllegalArgumentException when no timing is stored for the name, so callers must
        // only ask for properties the spec was built from.
        if (!(this.timings.getOrDefault(str, null) != null)) {
            throw new IllegalArgumentException();
        }
        return this.timings.getOrDefault(str, null);
    }

    @Override
    public final String toString() {
        return "\n" + MotionSpec.class.getName() + '{' + Integer.toHexString(System.identityHashCode(this)) + " timings: " + this.timings + "}\n";
    }

    public static MotionSpec createFromResource(Context context, int i) {
        try {
            Animator loadAnimator = AnimatorInflater.loadAnimator(context, i);
            // For a set, only the animators returned by getChildAnimations are used, and each must
            // be an ObjectAnimator.
            if (loadAnimator instanceof AnimatorSet) {
                return createFromAnimators(((AnimatorSet) loadAnimator).getChildAnimations());
            }
            if (loadAnimator == null) {
                return null;
            }
            ArrayList<Animator> arrayList = new ArrayList<>();
            arrayList.add(loadAnimator);
            return createFromAnimators(arrayList);
        } catch (Exception unused) {
            Integer.toHexString(i);
            return null;
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MotionSpec) {
            return this.timings.equals(((MotionSpec) obj).timings);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.timings.hashCode();
    }
}
