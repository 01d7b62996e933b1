package jp.zennolor.teeth.doltz.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.panasonic.oraldoltz.R;

import base.BaseActivity;
import app.listeners.WebViewBackClickListener;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

/**
 * Test screen that loads a fixed web page in a WebView with JavaScript enabled. The system back
 * key steps back through the page history before it leaves the screen.
 */
public class WebViewTestActivity extends BaseActivity{

    public WebView webView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_test);

        webView = (WebView) findViewById(R.id.webView_test);

        HeaderWidget widget = (HeaderWidget) findViewById(R.id.webview_test_header);
        ImageView backbtn = (ImageView) widget.findViewById(R.id.btn_back);
        backbtn.setOnClickListener(new WebViewBackClickListener(this));

        // With a WebViewClient set, link navigation loads inside this view and does not open an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://m.youtube.com/");
    }

    @Override
    public final void onBackPressed() {
        // Back goes to the previous page while history exists; only at the first page does it
        // close the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
