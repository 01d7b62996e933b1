/*
 * Adapts an event callback so it can receive a user registration result. Errors and failures are
 * forwarded to the wrapped callback when it is non-null.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

internal class EventQuestionUserCallback(private val callback: WebApiManager.ResponseCallback<PostEventRes>?) : WebApiManager.ResponseCallback<PostUserRes> {
    override fun onError(e: Throwable) {
        callback?.onError(e)
    }

    override fun onFailure(res: CommonErrorRes?) {
        callback?.onFailure(res)
    }

    /**
     * A successful registration is not reported to the wrapped callback.
     */
    override fun onSuccess(response: Response<PostUserRes>) {
    }
}
