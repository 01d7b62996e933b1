/*
 * Sends an event to the web API while holding WebApiManager.mutex, after running user registration
 * and requiring a non-empty response code. On the main thread, a successful response updates the
 * cached point and exchangePoint before onSuccess. An error body is parsed into CommonErrorRes for
 * onFailure, and an IOException goes to onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * イベント送信
 */
internal suspend fun event(callback: WebApiManager.ResponseCallback<PostEventRes>?, requestBody: PostEventReq) {
    // Holding the mutex keeps registration, the code lookup and the POST from interleaving with
    // other calls that lock the same mutex.
    WebApiManager.mutex.withLock {
        try {
            // 必要であればユーザー登録
            if (!WebApiManager.postUserRegistrationLocked(object : WebApiManager.ResponseCallback<PostUserRes> {
                override fun onError(e: Throwable) {
                    callback?.onError(e)
                }

                override fun onFailure(res: CommonErrorRes?) {
                    callback?.onFailure(res)
                }

                // Registration success is not passed on, because the outer callback expects
                // PostEventRes rather than PostUserRes.
                override fun onSuccess(response: Response<PostUserRes>) {
                }
            })) return

            val code = WebApiManager.getResponseCode(callback)
            // A null or empty code stops here without this function notifying the callback.
            if (code.isNullOrEmpty()) {
                return
            }

            val response = WebApiManager.appApi.postEvent(
                WebApiManager.uuid,
                code,
                requestBody
            )

            withContext(Dispatchers.Main) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        // The cache is only updated when the body is non-null, but onSuccess is
                        // still called either way.
                        WebApiManager.cacheData.point = it.point
                        WebApiManager.cacheData.exchangePoint = it.exchangePoint
                    }
                    callback?.onSuccess(response)
                } else {
                    callback?.onFailure(
                        response.errorBody()?.string()?.let {
                            // A new Moshi instance is built for each parse. A missing error body
                            // results in onFailure(null).
                            Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java).fromJson(it)
                        }
                    )
                }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback?.onError(e)
            }
        }
    }
}
