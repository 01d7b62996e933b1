/*
 * Supplies a new IllegalStateException with one fixed message on every get(). INSTANCE is a shared
 * instance, since the class holds no state.
 */
package ui.notification;

import java.util.function.Supplier;

public final class ListenerMissingSupplier implements Supplier<IllegalStateException> {
    public static final ListenerMissingSupplier INSTANCE = new ListenerMissingSupplier();

    @Override
    public IllegalStateException get() {
        return new IllegalStateException("ActivityにOnHogeListenerを実装してください");
    }
}
