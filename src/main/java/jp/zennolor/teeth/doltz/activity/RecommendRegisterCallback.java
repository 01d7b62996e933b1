package jp.zennolor.teeth.doltz.activity;

import android.annotation.SuppressLint;

import retrofit2.Response;

import app.listeners.BrushSuggestionValueCallback;

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes;

/**
 * おすすめ登録コールバック処理
 */
public final class RecommendRegisterCallback implements WebApiManager.ResponseCallback<GetAuthChallengeCodeRes> {

    public final BrushSuggestionActivity.PageClient.RecommendTask hostClient;

    public final WebApiManager webApiManager;

    public RecommendRegisterCallback(BrushSuggestionActivity.PageClient.RecommendTask hostClient, WebApiManager webApiManager) {
        this.hostClient = hostClient;
        this.webApiManager = webApiManager;
    }

    @SuppressLint("CommitPrefEdits")
    @Override
    public final void onSuccess(Response<GetAuthChallengeCodeRes> response) {
        GetAuthChallengeCodeRes getAuthChallengeCodeRes = response.body();
        // A response with no body runs no JavaScript.
        if (getAuthChallengeCodeRes != null) {
            // Builds registerRecommend('<pass><challenge code>', <recommendFlag>). The pass and
            // challenge code are joined with no separator inside one quoted argument.
            String action = "registerRecommend('" +
                    webApiManager.getPass() +
                    getAuthChallengeCodeRes.getChallengeCode() +
                    "'," +
                    hostClient.owner.activity.recommendFlag +
                    ")";
            // The script's result goes to BrushSuggestionValueCallback with the owner's editor.
            hostClient.owner.activity.webView.evaluateJavascript(action, new BrushSuggestionValueCallback(hostClient.owner.editor, 1));
        }
    }

    /**
     * No JavaScript is evaluated on error or failure.
     */
    @Override
    public final void onError(Throwable e) {

    }

    @Override
    public final void onFailure(CommonErrorRes errorRes) {

    }
}
