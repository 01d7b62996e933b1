/*
 * Turns the Retrofit result of the device registration call into notifications on a
 * ResponseCallback. A successful response goes to onSuccess unchanged. Any other status has its
 * error body parsed as CommonErrorRes through a Moshi adapter and passed to onFailure. An
 * IOException is printed and then passed to onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes

import retrofit2.Response

/**
 * @param response デバイス登録API実行結果
 * @param callback API 実行時のコールバック
 */
internal fun postDeviceResponse(
    response: Response<PostDeviceRes>,
    callback: WebApiManager.ResponseCallback<PostDeviceRes>?,
) {
    when {
        response.isSuccessful -> callback?.onSuccess(response)
        else -> {
            // With a null callback the safe call skips this argument, so no adapter is built and
            // the body is never read; onFailure gets null when there is no error body.
            callback?.onFailure(
                Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java).let { adapter ->
                    response.errorBody()?.string()?.let {
                        adapter.fromJson(
                            it
                        )
                    }
                }
            )
        }
    }
}

/**
 * ネットワークエラー発生時の処理
 */
internal fun postDeviceError(
    e: IOException,
    callback: WebApiManager.ResponseCallback<PostDeviceRes>?,
) {
    // The trace is printed even when callback is null.
    e.printStackTrace()
    callback?.onError(e)
}
