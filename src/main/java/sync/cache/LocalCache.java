package sync.cache;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import kotlin.jvm.functions.Function0;

/**
 * A cache of values computed on first use under one lock, with a hook for the case where a
 * value's computation asks for that same value again.
 */
public class LocalCache {

    public final Lock lock = new ReentrantLock();

    /**
     * A key together with the loader that computes its value.
     */
    public static class LoaderHolder {
        public final Object key;
        public final Function0 loader;

        public LoaderHolder(Object key, Function0 loader) {
            this.key = key;
            this.loader = loader;
        }
    }

    /**
     * What a recursive request gets: value, or, when fallThrough is set, a fresh computation.
     */
    public static class ValueReference<T> {
        public final T value;
        public final boolean fallThrough;

        public ValueReference(T value, boolean fallThrough) {
            this.value = value;
            this.fallThrough = fallThrough;
        }
    }

    /**
     * A value computed once by its supplier, under the cache's lock.
     */
    public abstract static class AbstractEntry<T> implements Function0<T> {
        private static final Object NOT_COMPUTED = new Object();
        private static final Object COMPUTING = new Object();

        public final LocalCache localCache;
        public final Function0 supplier;
        private Object value = NOT_COMPUTED;

        public AbstractEntry(LocalCache localCache, Function0 supplier) {
            this.localCache = localCache;
            this.supplier = supplier;
        }

        /**
         * Answers a request for the value made while it is being computed.
         */
        public abstract ValueReference<T> newValueReference(boolean deferredListener);

        @Override
        @SuppressWarnings("unchecked")
        public T invoke() {
            localCache.lock.lock();
            try {
                if (value == COMPUTING) {
                    ValueReference<T> reference = newValueReference(true);
                    if (!reference.fallThrough) {
                        return reference.value;
                    }
                } else if (value != NOT_COMPUTED) {
                    return (T) value;
                }
                value = COMPUTING;
                try {
                    T computed = (T) supplier.invoke();
                    value = computed;
                    return computed;
                } catch (RuntimeException | Error e) {
                    value = NOT_COMPUTED;
                    throw e;
                }
            } finally {
                localCache.lock.unlock();
            }
        }
    }
}
