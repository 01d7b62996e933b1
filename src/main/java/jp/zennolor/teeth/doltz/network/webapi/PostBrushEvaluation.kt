/*
 * Posts a brush evaluation while holding WebApiManager.mutex, following the same order as the
 * other request helpers: registration check, response code, then the request itself. On success
 * the callback receives the raw ResponseBody response, not a parsed model. Callbacks always run on
 * the main thread.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushEvaluationReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

// 歯ブラシ評価登録API
internal suspend fun postBrushEvaluation(
    callback: WebApiManager.ResponseCallback<ResponseBody>?,
    body: PostBrushEvaluationReq
) {
    WebApiManager.mutex.withLock {
        try {
            // A false return from registration stops here. Only its failure and error outcomes are
            // forwarded to the caller's callback.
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
            // An empty or missing code skips the request with no callback from this function.
            if (responseCode.isNullOrEmpty()) return
            val response = WebApiManager.appApi.postBrushEvaluation(WebApiManager.uuid, responseCode, body)

            withContext(Dispatchers.Main) {
                // A null callback still lets the request go out; only the result delivery is
                // skipped.
                callback ?: return@withContext
                response.run {
                    if (isSuccessful) {
                        callback.onSuccess(this)
                    } else {
                        val moshi = Serializer.moshiBuilder.build()
                        val adapter = moshi.adapter(CommonErrorRes::class.java)
                        // The error body is read once and mapped to CommonErrorRes, with null
                        // passed when no body exists.
                        callback.onFailure(errorBody()?.string()?.let { adapter.fromJson(it) })
                    }
                }
            }
        } catch (e: IOException) {
            // Network I/O failures are logged and forwarded through onError. Other exception types
            // are not caught here.
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback?.onError(e)
            }
        }
    }
}
