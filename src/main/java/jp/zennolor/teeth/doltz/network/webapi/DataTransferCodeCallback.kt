/*
 * Adapts a callback that expects a transfer-code response so it can be passed to a call that
 * yields a user response, relaying errors and failures to it unchanged.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetDataTransferCodeRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

class DataTransferCodeCallback(
    private val callback: WebApiManager.ResponseCallback<GetDataTransferCodeRes>
): WebApiManager.ResponseCallback<PostUserRes> {
    override fun onError(e: Throwable) {
        callback.onError(e)
    }

    /**
     * A null error is passed on as is, so the wrapped callback must accept it.
     */
    override fun onFailure(error: CommonErrorRes?) {
        callback.onFailure(error)
    }

    // Success is not forwarded; only failures and errors are relayed.
    override fun onSuccess(response: Response<PostUserRes>) {
    }
}
