/*
 * Supplies a new IllegalStateException on each get(), with the message picked by the key. KEY_ZERO
 * and KEY_ONE are shared instances for keys 0 and 1.
 */
package ui.notification;

import java.util.function.Supplier;

public final class KeyedExceptionSupplier implements Supplier<IllegalStateException> {
    public static final KeyedExceptionSupplier KEY_ZERO = new KeyedExceptionSupplier(0);
    public static final KeyedExceptionSupplier KEY_ONE = new KeyedExceptionSupplier(1);

    public final int key;

    public KeyedExceptionSupplier(int key) {
        this.key = key;
    }

    @Override
    public IllegalStateException get() {
        // Any key other than 1 falls to the key-0 branch, so a key such as 7 yields the same
        // exception as KEY_ZERO.
        switch (key) {
            case 1: return new IllegalStateException("ActivityにOnHogeListenerを実装してください");
            case 0:
            default: return new IllegalStateException("ActivityにOnHogeListenerを実装してください");
        }
    }
}
