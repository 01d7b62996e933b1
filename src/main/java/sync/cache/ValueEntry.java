/*
 * A cache entry built from a LocalCache and a supplier. Every value reference it creates wraps the
 * stored sentinel with a false flag, and the deferredListener argument is ignored.
 */
package sync.cache;

import kotlin.jvm.functions.Function0;

import kotlin.collections.CollectionsKt;

public final class ValueEntry extends LocalCache.AbstractEntry<Object> {

    public final Object sentinel;

    /**
     * The same empty-list sentinel is stored for every entry.
     */
    public ValueEntry(LocalCache localCache, Function0 supplier) {
        super(localCache, supplier);
        this.sentinel = CollectionsKt.emptyList();
    }

    @Override
    public final LocalCache.ValueReference<Object> newValueReference(boolean deferredListener) {
        Object sentinel = this.sentinel;
        return new LocalCache.ValueReference<>(sentinel, false);
    }
}
