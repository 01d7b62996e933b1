/*
 * Substitutes each captured type constructor with the projection it captured, turning a star
 * projection into an out projection of its type. Any other constructor gets null.
 */
package types;

import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructor;
import kotlin.reflect.jvm.internal.impl.types.Variance;
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor;
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution;
import kotlin.reflect.jvm.internal.impl.types.TypeProjection;
import kotlin.reflect.jvm.internal.impl.types.TypeProjectionImpl;

import kotlin.jvm.internal.Intrinsics;

public final class ProjectionSubstitution extends TypeConstructorSubstitution {
    /**
     * Only CapturedTypeConstructor keys are substituted; every other key maps to null.
     */
    @Override
    public final TypeProjection get(TypeConstructor key) {
        // A null key throws before the type test.
        Intrinsics.checkNotNullParameter(key, "key");
        CapturedTypeConstructor capturedKey;
        if (key instanceof CapturedTypeConstructor) {
            capturedKey = (CapturedTypeConstructor) key;
        } else {
            capturedKey = null;
        }
        if (capturedKey == null) {
            return null;
        }
        // When isStarProjection() holds, the captured projection becomes an OUT_VARIANCE projection of its getType()
        // type.
        if (capturedKey.getProjection().isStarProjection()) {
            return new TypeProjectionImpl(Variance.OUT_VARIANCE, capturedKey.getProjection().getType());
        }
        // A captured projection that is not a star is returned as getProjection gives it, with its
        // variance unchanged.
        return capturedKey.getProjection();
    }
}
