package jp.zennolor.teeth.doltz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import jp.zennolor.teeth.doltz.activity.BrushSuggestionActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import standin.webapi.WebApiStandIn;

/**
 * The brush suggestion from the main screen's drawer, through StartApp. Robolectric's web view runs
 * no script: the test does the web view's part (the page loads, its script calls the app and uses
 * the app's answers) as the page served by the web API stand-in does.
 */
@RunWith(RobolectricTestRunner.class)
public class BrushSuggestionTest {
    final StartApp app = new StartApp();

    @Before
    public void setUp() throws Exception {
        app.shotDir = null;
        app.hostStandIns();
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).putBoolean("licenseAgreement", true)
                .putInt("appVersion", 4).putBoolean("isBleUse", false).putBoolean("UsageRecord", true).commit();
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void theSuggestionPageGetsItsAnswerFromTheServer() throws Exception {
        app.launch();
        app.run("click main_menu_button; click main_drawer_brush_suggestion; click btn_yes");
        BrushSuggestionActivity screen = (BrushSuggestionActivity) app.top();
        ShadowWebView web = shadowOf(screen.webView);
        // the page at the app's setting, served by the stand-in
        assertEquals(StartApp.server.baseUrl() + WebApiStandIn.SUGGESTION_PAGE, web.getLastLoadedUrl());

        // the page has loaded with no uuid in its storage: the app stores the user's and reloads it
        WebApiManager.INSTANCE.forcePostUserRegistration(null);
        app.settle();
        web.getWebViewClient().onPageFinished(screen.webView, web.getLastLoadedUrl());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals("localStorage.setItem('uuid', '" + WebApiManager.INSTANCE.getUuid() + "')", web.getLastEvaluatedJavascript());
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertEquals(1, web.getReloadInvocations());

        // the answers to the page's questions: the page asks the app for a response code and gets it
        BrushSuggestionActivity.PageClient page = (BrushSuggestionActivity.PageClient) web.getJavascriptInterface("Android");
        String answers = "{\"trouble\":\"gums\",\"size\":\"small\",\"gaps\":true,\"breath\":false}";
        page.registerCheckBrush(answers);
        app.settle();
        String call = web.getLastEvaluatedJavascript();
        assertTrue(call, call.startsWith("registerCheckBrush('") && call.endsWith("'," + answers + ")"));

        // the page's script posts the answers with that code; the server's answer is the suggestion
        String code = call.substring("registerCheckBrush('".length(), call.indexOf("',"));
        String answer = post("brush/recommend", WebApiManager.INSTANCE.getUuid(), code,
                answers.replace("}", ",\"shouldGivePoint\":true}"));
        assertTrue(answer, answer.contains("\"awardPoint\":10") && answer.contains("\"recommendBrush1\":\"EW0810\"")
                && answer.contains("\"recommendSpecialBrush1\":\"EW0860\""));
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("{}");
        assertTrue(screen.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).getBoolean("END_RECOMMEND", false));

        // the page hands the points it earned to the app, from the web view's thread
        Thread bridge = new Thread(() -> {
            try {
                page.showPoint(answer);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        bridge.start();
        bridge.join();
        app.settle();
        assertTrue(screen.pointDialog.isShowing());
    }

    /** A request as the page's script makes it. */
    static String post(String path, String uuid, String responseCode, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StartApp.server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("uuid", uuid);
        c.setRequestProperty("response-code", responseCode);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
