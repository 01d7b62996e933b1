/*
 * Makes a back button step back through the web view's history. It closes the web view screen only
 * when there is no earlier page to return to.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.WebViewTestActivity;

public final class WebViewBackClickListener implements View.OnClickListener {
    public final WebViewTestActivity activity;

    public WebViewBackClickListener(WebViewTestActivity webViewTestActivity) {
        this.activity = webViewTestActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.webView.canGoBack()) {
            this.activity.webView.goBack();
        } else {
            this.activity.finish();
        }
    }
}
