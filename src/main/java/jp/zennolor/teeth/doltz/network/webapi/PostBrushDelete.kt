/*
 * Sends a brush-delete request to the web API while holding WebApiManager.mutex, so it never
 * overlaps other calls that take the same lock. It runs three steps in order: the
 * user-registration check, fetching a response code, then the post with uuid, that code and the
 * request body. Results reach the caller's callback on the main thread.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

internal suspend fun postBrushDelete(
    callback: WebApiManager.ResponseCallback<PostBrushDeleteRes>?,
    body: PostBrushDeleteReq
) {
    WebApiManager.mutex.withLock {
        try {
            // The registration callback passes on only failures and errors and ignores success. A
            // false result returns with no further callback from this function.
            if (!WebApiManager.postUserRegistrationLocked(object : WebApiManager.ResponseCallback<PostUserRes> {
                override fun onSuccess(response: Response<PostUserRes>) { }
                override fun onFailure(errorRes: CommonErrorRes?) {
                    callback?.onFailure(errorRes)
                }
                override fun onError(e: Throwable) {
                    callback?.onError(e)
                }
            })) return

            val responseCode = WebApiManager.getResponseCode(callback)
            // A null or empty code ends the call with no callback from this function.
            if (responseCode.isNullOrEmpty()) return
            val response = WebApiManager.appApi.postBrushDelete(WebApiManager.uuid, responseCode, body)

            withContext(Dispatchers.Main) {
                // With no callback the response is dropped, although the request has already been
                // sent.
                callback ?: return@withContext
                response.run {
                    if (isSuccessful) {
                        callback.onSuccess(this)
                    } else {
                        val moshi = Serializer.moshiBuilder.build()
                        val adapter = moshi.adapter(CommonErrorRes::class.java)
                        // A non-2xx response gives a CommonErrorRes parsed from the error body
                        // JSON, or null when there is no error body.
                        callback.onFailure(errorBody()?.string()?.let { adapter.fromJson(it) })
                    }
                }
            }

        } catch (e: IOException) {
            // Only IOException is caught here. It is reported through onError on the main thread.
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback?.onError(e)
            }
        }
    }
}
