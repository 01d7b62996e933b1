/*
 * Web API callback for MainActivity's event post: a successful response stores TRUE under
 * USER_PROFILE_IS_COMPLETED through PreferenceStore, and the response body is not read.
 */
package app.listeners;

import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import profile.UserProfileKey;
import preference.PreferenceStore;

/**
 * MainActivity のイベント送信APIのコールバック。
 * 成功時に「プロファイル登録済」フラグ {@code USER_PROFILE_IS_COMPLETED} を立てる。
 */
public final class ProfileCompletedCallback2 implements WebApiManager.ResponseCallback<PostEventRes> {

    public final MainActivity activity;

    public ProfileCompletedCallback2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Response<PostEventRes> response) {
        PreferenceStore.put(activity,
                UserProfileKey.USER_PROFILE_IS_COMPLETED, Boolean.TRUE);
    }

    /**
     * Failures and errors do nothing, so the stored flag stays unchanged after a failed post.
     */
    @Override
    public final void onFailure(CommonErrorRes commonErrorRes) {}

    @Override
    public final void onError(Throwable th) {}
}
