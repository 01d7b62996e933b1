/*
 * Turns an int array into a stream of boxed Integer values; any other input throws
 * ClassCastException.
 */
package app.listeners;

import java.util.Arrays;
import java.util.function.Function;

public final class IntArrayToStreamFunction implements Function {
    @Override
    public Object apply(Object array) {
        return Arrays.stream((int[]) array).boxed();
    }
}
