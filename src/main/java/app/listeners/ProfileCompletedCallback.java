/*
 * Web API callback for the settings screen that does no UI work. onSuccess writes
 * USER_PROFILE_IS_COMPLETED through PreferenceStore even when the response body is null. onFailure
 * and onError do nothing, so the flag is left as it was.
 */
package app.listeners;

import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.AppSettingActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes;
import preference.PreferenceStore;
import profile.UserProfileKey;

//成功時にプロフィール設定完了を保存する
public final class ProfileCompletedCallback implements WebApiManager.ResponseCallback<PostEventRes> {
    public final AppSettingActivity activity;

    public ProfileCompletedCallback(AppSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Response<PostEventRes> response) {
        PreferenceStore.put(this.activity, UserProfileKey.USER_PROFILE_IS_COMPLETED, Boolean.TRUE);
    }

    /**
     * A failure leaves the preference unchanged and shows nothing to the user.
     */
    @Override
    public final void onFailure(CommonErrorRes failureResponse) {

    }

    @Override
    public final void onError(Throwable error) {

    }
}
