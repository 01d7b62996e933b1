/*
 * Casts its argument to LocalCache.LoaderHolder and returns what its loader returns.
 */
package sync.cache;

import kotlin.jvm.functions.Function1;

public final class Invoker implements Function1 {
    @Override
    public final Object invoke(Object obj) {
        return ((LocalCache.LoaderHolder)obj).loader.invoke();
    }
}
