/*
 * Sends a brush sort request after first running user registration, all under the WebApiManager
 * mutex, so registration, response code lookup and the send do not interleave with other calls
 * that take the same lock. Results reach the callback on the main dispatcher. A success passes on
 * the raw ResponseBody, any other status passes a parsed CommonErrorRes, and an IOException goes
 * to onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostSortReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import okhttp3.ResponseBody

import retrofit2.Response

/**
 * postBrushSort API を実行し、結果を callback へ通知する
 */
internal suspend fun WebApiManager.sendBrushSort(
    callback: WebApiManager.ResponseCallback<ResponseBody>?,
    requestBody: PostSortReq
) {
    mutex.withLock {
        try {
            // Bridges registration outcomes to the sort callback; success is ignored because the
            // send below is the real result.
            val userCallback = object : WebApiManager.ResponseCallback<PostUserRes> {
                override fun onSuccess(response: Response<PostUserRes>) {}
                override fun onFailure(res: CommonErrorRes?) {
                    callback?.onFailure(res)
                }

                override fun onError(e: Throwable) {
                    callback?.onError(e)
                }
            }
            // A failed registration ends the call here, before the send.
            if (!postUserRegistrationLocked(userCallback)) return

            val responseCode = getResponseCode(callback)
            // A null or empty code returns without this function notifying the callback.
            if (responseCode.isNullOrEmpty()) {
                // レスポンスコードが取得できない場合は送信しない
                return
            }
            // The send runs on the caller's dispatcher while the lock is held; only the
            // notification switches to Main.
            val response = appApi.postBrushSort(uuid, responseCode, requestBody)
            withContext(Dispatchers.Main) {
                when {
                    response.isSuccessful -> callback?.onSuccess(response)
                    else -> {
                        // The error body is read once and becomes null when the response has none.
                        callback?.onFailure(
                            Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java).let { adapter ->
                                response.errorBody()?.string()?.let { adapter.fromJson(it) }
                            }
                        )
                    }
                }
            }
        } catch (e: IOException) {
            // Catches an IOException from registration, code lookup, the send, or the error body
            // read, and reports it on Main.
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback?.onError(e)
            }
        }
    }
}
