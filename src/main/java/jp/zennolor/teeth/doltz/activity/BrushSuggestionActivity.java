package jp.zennolor.teeth.doltz.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.panasonic.oraldoltz.R;

import app.core.MultiTaskRunnable;
import app.listeners.BrushSuggestionValueCallback;
import base.BaseActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.OnOperationCompletedRes;

import java.io.IOException;

/**
 * The brush-suggestion page in a WebView, written from its callers (BrushSuggestionIntroActivity,
 * JalviVoActivity, RegisterBrushCallback, RecommendRegisterCallback, BrushSuggestionValueCallback,
 * WebViewReloadCallback, ShowAwardDialogTask, MultiTaskRunnable). The page's address comes from
 * the system property {@link #URL_KEY}.
 */
public class BrushSuggestionActivity extends BaseActivity {

    public static final String URL_KEY = "jp.zennolor.teeth.doltz.brushSuggestion.url";

    public WebView webView;
    public Dialog pointDialog;
    /** Second argument of the page's registerRecommend call. */
    public int recommendFlag;
    /** Second argument of the page's registerCheckBrush call, a script expression. */
    public String checkBrushParam;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_suggestion);
        webView = (WebView) findViewById(R.id.webView_suggestion);
        HeaderWidget header = (HeaderWidget) findViewById(R.id.brush_suggestion_header);
        header.findViewById(R.id.btn_back).setOnClickListener(view -> finish());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebClient(this));
        // END_RECOMMEND goes where the brush list (JalviVoActivity) waits for it
        webView.addJavascriptInterface(new PageClient(this, getSharedPreferences("PrefsFile", MODE_PRIVATE).edit()), "Android");
        webView.loadUrl(System.getProperty(URL_KEY, "about:blank"));
    }

    /** Leaving the page tells the brush list that the suggestion page has ended (END_WEB). */
    @Override
    public void finish() {
        getSharedPreferences("PrefsFile", MODE_PRIVATE).edit().putBoolean("END_WEB", true).apply();
        super.finish();
    }

    /** Once a page has loaded, checks that its localStorage holds the uuid. */
    public static final class WebClient extends WebViewClient {
        public final BrushSuggestionActivity activity;

        public WebClient(BrushSuggestionActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            activity.webView.evaluateJavascript("localStorage.getItem('uuid')",
                    new BrushSuggestionValueCallback(new UuidCheckCallback(this), 0));
        }

        public static final class UuidCheckCallback {
            public final WebClient parent;

            public UuidCheckCallback(WebClient parent) {
                this.parent = parent;
            }
        }
    }

    /** Calls from the page: each fetches a challenge code and then calls the page back. */
    public static final class PageClient {
        public final BrushSuggestionActivity activity;
        public final SharedPreferences.Editor editor;

        public PageClient(BrushSuggestionActivity activity, SharedPreferences.Editor editor) {
            this.activity = activity;
            this.editor = editor;
        }

        @JavascriptInterface
        public void registerCheckBrush(String param) {
            activity.checkBrushParam = param;
            WebApiManager.INSTANCE.getResponseCode(new RegisterBrushCallback(new ChallengeRequest(this), WebApiManager.INSTANCE));
        }

        @JavascriptInterface
        public void registerRecommend(int flag) {
            activity.recommendFlag = flag;
            WebApiManager.INSTANCE.getResponseCode(new RecommendRegisterCallback(new RecommendTask(this), WebApiManager.INSTANCE));
        }

        /** The server's answer to what the page registered, {awardPoint, point, exchangePoint}. */
        @JavascriptInterface
        public void showPoint(String json) throws IOException {
            OnOperationCompletedRes response = Serializer.INSTANCE.getMoshi().adapter(OnOperationCompletedRes.class).fromJson(json);
            // Calls from the page arrive on the web view's own thread; the point dialog goes to
            // the UI thread.
            new MultiTaskRunnable(new SuggestionWebViewClient(activity), response, 11).run();
        }

        public static final class ChallengeRequest {
            public final PageClient outer;

            public ChallengeRequest(PageClient outer) {
                this.outer = outer;
            }
        }

        public static final class RecommendTask {
            public final PageClient owner;

            public RecommendTask(PageClient owner) {
                this.owner = owner;
            }
        }
    }

    /** Holds the activity for replies that must reach its UI thread (MultiTaskRunnable's default kind). */
    public static final class SuggestionWebViewClient {
        public final BrushSuggestionActivity outer;

        public SuggestionWebViewClient(BrushSuggestionActivity outer) {
            this.outer = outer;
        }
    }
}
