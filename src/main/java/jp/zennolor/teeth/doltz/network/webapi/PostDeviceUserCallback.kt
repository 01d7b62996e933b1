/*
 * Wraps a PostDeviceRes callback so it can receive the user registration result that comes before
 * postDevice, forwarding failures and errors unchanged.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes

import retrofit2.Response

/**
 * postDevice 実行前のユーザー登録API Callback
 */
class PostDeviceUserCallback constructor(
    private val callback: WebApiManager.ResponseCallback<PostDeviceRes>?
) : WebApiManager.ResponseCallback<PostUserRes> {

    /**
     * Success is swallowed, so the wrapped callback hears only about a failed registration.
     */
    override fun onSuccess(response: Response<PostUserRes>) {
        // 処理なし
    }

    override fun onFailure(res: CommonErrorRes?) {
        callback?.onFailure(res)
    }

    override fun onError(e: Throwable) {
        callback?.onError(e)
    }
}
