/*
 * Callback given to evaluateJavascript after the uuid is written to localStorage: once the script
 * result arrives, it ignores the value and reloads the WebView reached through
 * owner.parent.activity.
 */
package app.listeners;

import android.webkit.ValueCallback;

import jp.zennolor.teeth.doltz.activity.BrushSuggestionActivity;

/**
 * uuid 設定後に WebView を再読み込みするコールバック。
 */
public final class WebViewReloadCallback implements ValueCallback {

    public final BrushSuggestionActivity.WebClient.UuidCheckCallback owner;

    public WebViewReloadCallback(BrushSuggestionActivity.WebClient.UuidCheckCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceiveValue(Object o) {
        owner.parent.activity.webView.reload();
    }
}
