/*
 * WebView value callback that records END_RECOMMEND as true in shared preferences once a result
 * arrives.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.webkit.ValueCallback;

public final class RecommendEndCallback implements ValueCallback {
    public final SharedPreferences.Editor editor;

    public RecommendEndCallback(final SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onReceiveValue(final Object result) {
        // The result is cast but unused; a non-String result throws before the flag is written.
        final String s = (String) result;
        this.editor.putBoolean("END_RECOMMEND", true);
        // apply writes asynchronously and does not report failure.
        this.editor.apply();
    }
}
