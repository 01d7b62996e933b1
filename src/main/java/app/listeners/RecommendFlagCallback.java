/*
 * WebView value callback that writes END_RECOMMEND as true; it does the same work as
 * RecommendEndCallback.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.webkit.ValueCallback;

public final class RecommendFlagCallback implements ValueCallback {
    public final SharedPreferences.Editor editor;

    public RecommendFlagCallback(final SharedPreferences.Editor editor) {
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
