/*
 * Receives JavaScript results from the WebView, and the type chosen at construction decides the
 * path. Type 0 checks the uuid read from localStorage and, if it is absent, writes one and
 * triggers a reload through WebViewReloadCallback. Any other type ignores the result and sets
 * END_RECOMMEND through the given editor.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.webkit.ValueCallback;

import jp.zennolor.teeth.doltz.activity.BrushSuggestionActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

/**
 * WebView 内 JavaScript 実行結果を受け取る ValueCallback。
 * {@code type == 0} は localStorage の uuid 確認結果の処理、それ以外は
 * END_RECOMMEND フラグの保存に使う。
 */
public final class BrushSuggestionValueCallback implements ValueCallback {

    /** 0 = uuid 確認, それ以外 = END_RECOMMEND 保存 */
    public final int type;
    /** {@code type == 0} のときは {@code BrushSuggestionActivity.WebClient.UuidCheckCallback}、それ以外は
     * {@code SharedPreferences.Editor} を保持する */
    public final Object target;

    public BrushSuggestionValueCallback(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onReceiveValue(Object o) {
        switch (type) {
            case 0: {
                final BrushSuggestionActivity.WebClient.UuidCheckCallback webView$client =
                        (BrushSuggestionActivity.WebClient.UuidCheckCallback) target;
                String str = (String) o;
                // evaluateJavascript reports a missing value as the text "null", so both that and
                // an empty string count as no uuid; any other value leaves the page as it is.
                if ("null".equals(str) || str.isEmpty()) {
                    // uuid が未設定の場合は localStorage に設定してから再読み込みする
                    String uuid = WebApiManager.INSTANCE.getUuid();
                    // The uuid is placed inside single quotes in the script; when the script
                    // finishes, WebViewReloadCallback reloads the page so it starts with the uuid
                    // set.
                    String script = "localStorage.setItem('uuid', '" + uuid + "')";
                    webView$client.parent.activity.webView.evaluateJavascript(
                            script, new WebViewReloadCallback(webView$client));
                }
                break;
            }
            default: {
                // In this mode target must be a SharedPreferences.Editor, or the cast fails; the
                // received value o is not used.
                SharedPreferences.Editor editor = ((SharedPreferences.Editor) target);
                editor.putBoolean("END_RECOMMEND", true);
                editor.apply();
                break;
            }
        }
    }
}
