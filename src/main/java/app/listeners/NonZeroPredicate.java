/*
 * Raw predicate that is true for Integer values other than zero. A null argument throws
 * NullPointerException and a non-Integer throws ClassCastException.
 */
package app.listeners;

import java.util.function.Predicate;

public final class NonZeroPredicate implements Predicate {
    @Override
    public final boolean test(Object value) {
        return ((Integer) value).intValue() != 0;
    }
}
