package sync.cache;

import functions.Function0;

import collections.BleDeviceInfo;

public final class ValueEntry extends LocalCache.AbstractEntry<Object> {

    public final Object sentinel;

    /**
     * The same BleDeviceInfo.INSTANCE sentinel is stored for every entry.
     */
    public ValueEntry(LocalCache localCache, Function0 supplier) {
        super(localCache, supplier);
        this.sentinel = BleDeviceInfo.INSTANCE;
    }

    @Override
    public final LocalCache.ValueReference<Object> newValueReference(boolean deferredListener) {
        Object sentinel = this.sentinel;
        return new LocalCache.ValueReference<>(sentinel, false);
    }
}
