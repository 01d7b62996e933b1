/*
 * Sends a brush-check PUT for the current user while holding WebApiManager's shared mutex, so it
 * cannot interleave with other calls that take the same lock. It first runs user registration
 * through the already-locked variant, then gets a user id from getResponseCode and calls
 * appApi.putBrushCheck with the shared uuid. Results reach the callback on the main dispatcher:
 * successful responses through onSuccess, HTTP errors as a parsed CommonErrorRes through
 * onFailure, and IOExceptions through onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import java.io.IOException
import kotlin.jvm.internal.Ref
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun postBrushChecker(
    callback: ResponseCallback<PutBrushRes>?,
    requestBody: Ref.ObjectRef<PutBrushReq>
) {
    WebApiManager.mutex.withLock {
        try {
            // Registration errors and failures are passed to the caller's callback; success is
            // ignored, and the steps below are skipped after a failure.
            if (!WebApiManager.postUserRegistrationLocked(object : ResponseCallback<PostUserRes> {
                override fun onSuccess(response: Response<PostUserRes>) {}
                override fun onError(e: Throwable) {
                    callback?.onError(e)
                }

                override fun onFailure(res: CommonErrorRes?) {
                    callback?.onFailure(res)
                }
            })) return

            // A null or empty id ends the call without invoking the callback here; getResponseCode
            // receives the callback and handles any reporting.
            val userId = WebApiManager.getResponseCode(callback)
            if (userId.isNullOrEmpty()) {
                return
            }
            // requestBody is a Ref wrapper, so its element is read only now, after registration
            // has completed.
            val res = WebApiManager.appApi.putBrushCheck(WebApiManager.uuid, userId, requestBody.element)
            withContext(Dispatchers.Main) {
                // A null callback still lets the request run; only the delivery is skipped.
                if (callback == null) {
                    return@withContext
                }
                if (res.isSuccessful) {
                    callback.onSuccess(res)
                } else {
                    val moshiBuilder = Serializer.moshiBuilder
                    val adapterError = moshiBuilder.build().adapter(CommonErrorRes::class.java)
                    // A missing error body or a JSON null yields onFailure(null).
                    val error = res.errorBody()?.string()?.let { adapterError.fromJson(it) as CommonErrorRes? }
                    callback.onFailure(error)
                }
            }
        } catch (e: IOException) {
            // Switching to Main keeps onError on the same thread as the other callbacks.
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback?.onError(e)
            }
        }
    }
}
