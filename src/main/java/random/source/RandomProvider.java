/*
 * Gives each thread its own java.util.Random, created on that thread's first getImpl call, so
 * threads never share one generator's state.
 */
package random.source;

import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class RandomProvider extends AbstractPlatformRandom {

    public final ThreadLocal<Random> implStorage = ThreadLocal.withInitial(Random::new);

    @Override
    public final Random getImpl() {
        Object impl = implStorage.get();
        Intrinsics.checkNotNullExpressionValue(impl, "implStorage.get()");
        return (Random) impl;
    }
}
