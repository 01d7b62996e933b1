/*
 * Declares factories for memoized functions, lazy values and caches built on Kotlin's storage
 * types. Callers pass the computation as a Function0 or Function1 and get back a holder. Which
 * method they call fixes whether the result may be null.
 */
package sync.cache;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.jvm.internal.impl.storage.CacheWithNotNullValues;
import kotlin.reflect.jvm.internal.impl.storage.CacheWithNullableValues;
import kotlin.reflect.jvm.internal.impl.storage.MemoizedFunctionToNotNull;
import kotlin.reflect.jvm.internal.impl.storage.MemoizedFunctionToNullable;
import kotlin.reflect.jvm.internal.impl.storage.NotNullLazyValue;
import kotlin.reflect.jvm.internal.impl.storage.NullableLazyValue;

public interface CacheFactory {

    public abstract <K, V> MemoizedFunctionToNotNull<K, V> createLoadingMap(Function1<? super K, ? extends V> factory);

    /**
     * Unlike createLazy, this takes a raw Function0 and returns a raw NotNullLazyValue.
     */
    public abstract NotNullLazyValue createDeferred(Function0 loader);

    public abstract <K, V> CacheWithNullableValues<K, V> createSoftCache();

    /**
     * check produces a T, onRecursion maps a Boolean to a T, and postCompute takes the T and
     * returns Unit.
     */
    public abstract <T> NotNullLazyValue<T> createConditional(Function0<? extends T> check, Function1<? super Boolean, ? extends T> onRecursion, Function1<? super T, Unit> postCompute);

    public abstract <T> NotNullLazyValue<T> createLazy(Function0<? extends T> supplier);

    public abstract <T> NullableLazyValue<T> createFlow(Function0<? extends T> supplier);

    public abstract <K, V> CacheWithNotNullValues<K, V> createMap();

    public abstract <K, V> MemoizedFunctionToNullable<K, V> createWeakLoadingCache(Function1<? super K, ? extends V> factory);
}
