/*
 * Adapts a token callback to receive the result of the user-registration step. Errors and failures
 * go on to the wrapped token callback, while a successful registration is dropped here, so
 * onSuccess is only reached through the later token response.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

internal class TokenUserCallback(private val callback: WebApiManager.ResponseCallback<PostTokenRes>?) :
    WebApiManager.ResponseCallback<PostUserRes> {
    override fun onSuccess(response: Response<PostUserRes>) { /* no implementation */ }

    override fun onError(e: Throwable) {
        callback?.onError(e)
    }

    override fun onFailure(res: CommonErrorRes?) {
        callback?.onFailure(res)
    }
}
