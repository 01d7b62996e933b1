/*
 * WebView value callback that accepts a string result and ignores it.
 */
package app.listeners;

import android.webkit.ValueCallback;

public final class IgnoreStringCallback implements ValueCallback {
    public static final IgnoreStringCallback INSTANCE = new IgnoreStringCallback();

    @Override
    public void onReceiveValue(final Object result) {
        // A result that is not a String throws ClassCastException.
        final String v = (String) result;
    }
}
