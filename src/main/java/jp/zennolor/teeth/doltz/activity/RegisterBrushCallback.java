/*
 * Handles the reply to a challenge-code request for the brush suggestion page. A successful body
 * is turned into a registerCheckBrush script call, which runs in the activity's WebView. The
 * script's result goes to a RecommendEndCallback built on the page client's preferences editor.
 */
package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.webkit.WebView;

import retrofit2.Response;

import app.listeners.RecommendEndCallback;

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes;

public final class RegisterBrushCallback
        implements WebApiManager.ResponseCallback<GetAuthChallengeCodeRes> {

    public final WebApiManager webApiManager;
    public final BrushSuggestionActivity.PageClient.ChallengeRequest owner;

    @SuppressLint("CommitPrefEdits")
    @Override
    public void onSuccess(Response<GetAuthChallengeCodeRes> response) {
        GetAuthChallengeCodeRes body = response.body();
        // Retrofit gives a null body for non-2xx replies, so those replies run no script.
        if (body == null) {
            return;
        }

        // The challenge code is appended straight after getPass() inside one quoted string
        // literal, with no separator. checkBrushParam is pasted in as raw script text, so it must
        // already be a valid JavaScript expression.
        String js = "registerCheckBrush('"
                + webApiManager.getPass()
                + body.getChallengeCode()
                + "',"
                + owner.outer.activity.checkBrushParam
                + ")";

        BrushSuggestionActivity.PageClient client = owner.outer;
        WebView webView = client.activity.webView;
        SharedPreferences.Editor prefs = client.editor;
        // WebView only accepts this call on the thread that owns the view, so onSuccess must be
        // delivered there.
        webView.evaluateJavascript(js, new RecommendEndCallback(prefs));
    }

    @Override
    public void onFailure(CommonErrorRes res) {
    }

    @Override
    public void onError(Throwable error) {
    }

    public RegisterBrushCallback(BrushSuggestionActivity.PageClient.ChallengeRequest owner, WebApiManager webApiManager) {
        this.owner = owner;
        this.webApiManager = webApiManager;
    }
}
