/*
 * Handles a challenge-code reply in the same way as RegisterBrushCallback: the body becomes a
 * registerCheckBrush call evaluated in the activity's WebView. The script's result goes to a
 * RecommendFlagCallback instead, which is built on the page client's preferences editor.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.webkit.WebView;

import retrofit2.Response;

import app.listeners.RecommendFlagCallback;

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes;

public final class RegisterBrushCallbackAlt
        implements WebApiManager.ResponseCallback<GetAuthChallengeCodeRes> {

    public final WebApiManager webApiManager;
    public final BrushSuggestionActivity.PageClient.ChallengeRequest owner;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onSuccess(Response<GetAuthChallengeCodeRes> response) {
        GetAuthChallengeCodeRes body = response.body();
        // Non-2xx replies have a null body under Retrofit, so they end here without touching the
        // page.
        if (body == null) {
            return;
        }

        // The first argument is one quoted string: getPass() immediately followed by the challenge
        // code. The second argument is checkBrushParam inserted unquoted, so it has to be valid
        // script on its own.
        String js = "registerCheckBrush('"
                + webApiManager.getPass()
                + body.getChallengeCode()
                + "',"
                + owner.outer.activity.checkBrushParam
                + ")";

        BrushSuggestionActivity.PageClient client = owner.outer;
        WebView webView = client.activity.webView;
        SharedPreferences.Editor prefs = client.editor;
        // The WebView must be called on its own thread, so this callback has to arrive there.
        webView.evaluateJavascript(js, new RecommendFlagCallback(prefs));
    }

    @Override
    public void onFailure(CommonErrorRes res) {
    }

    @Override
    public void onError(Throwable error) {
    }

    public RegisterBrushCallbackAlt(BrushSuggestionActivity.PageClient.ChallengeRequest owner, WebApiManager webApiManager) {
        this.owner = owner;
        this.webApiManager = webApiManager;
    }
}
