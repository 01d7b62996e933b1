package sync.cache;

import functions.Function0;
import functions.Function1;

import lang.Unit;

public interface CacheFactory {

    public abstract <K, V> LoadingMap<K, V> createLoadingMap(Function1<? super K, ? extends V> factory);

    /**
     * Unlike createLazy, this takes a raw Function0 and returns a raw Deferred.
     */
    public abstract Deferred createDeferred(Function0 loader);

    public abstract <K, V> SoftCache<K, V> createSoftCache();

    /**
     * onRecursion receives a Boolean, and postCompute gets the computed value.
     */
    public abstract <T> Deferred<T> createConditional(Function0<? extends T> check, Function1<? super Boolean, ? extends T> onRecursion, Function1<? super T, Unit> postCompute);

    public abstract <T> Deferred<T> createLazy(Function0<? extends T> supplier);

    public abstract <T> Flow<T> createFlow(Function0<? extends T> supplier);

    public abstract <K, V> CacheMap<K, V> createMap();

    public abstract <K, V> WeakLoadingCache<K, V> createWeakLoadingCache(Function1<? super K, ? extends V> factory);
}
