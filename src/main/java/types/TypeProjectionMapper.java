/*
 * Shared stateless one-argument function that tells whether a type is captured, returning the
 * result of isCaptured boxed as a Boolean.
 */
package types;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

import kotlin.reflect.jvm.internal.impl.types.UnwrappedType;

import kotlin.jvm.internal.Intrinsics;
import kotlin.reflect.jvm.internal.impl.resolve.calls.inference.CapturedTypeConstructorKt;

public final class TypeProjectionMapper extends Lambda implements Function1 {
    /**
     * One instance serves all callers, since the mapper holds no state.
     */
    public static final TypeProjectionMapper INSTANCE = new TypeProjectionMapper();

    public TypeProjectionMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not an UnwrappedType throws ClassCastException.
        UnwrappedType value = (UnwrappedType) obj;
        // A null argument passes the cast but is rejected here under the name it.
        Intrinsics.checkNotNullExpressionValue(value, "it");
        return CapturedTypeConstructorKt.isCaptured(value);
    }
}
