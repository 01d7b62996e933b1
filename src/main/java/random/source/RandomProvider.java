package random.source;

import java.util.Random;

import ads.identifier.Intrinsics;

public final class RandomProvider extends RandomAdapter {

    public final ImplStorage implStorage = new ImplStorage();

    @Override
    public final Random getRandom() {
        // The stored object is null-checked before the cast, then returned as a Random.
        Object impl = implStorage.get();
        Intrinsics.checkNotNullExpressionValue(impl, "implStorage.get()");
        return (Random) impl;
    }
}
