/*
 * Fetches point conditions while holding WebApiManager.mutex, so it cannot run at the same time as
 * other code that takes that lock. It first makes sure the user is registered, then obtains a
 * challenge code, then calls getPointCondition with the uuid and that code. Results reach the
 * callback on the main dispatcher: onSuccess for a 2xx response, onFailure with a parsed
 * CommonErrorRes otherwise, and onError for an IOException.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointConditionRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException

/** リクエスト。 */
internal suspend fun pointConditionRequest(callback: ResponseCallback<GetPointConditionRes>) {
    WebApiManager.mutex.withLock {
        try {
            // ユーザー登録が済んでいなかったら登録する
            if (!WebApiManager.postUserRegistrationLocked(object : ResponseCallback<PostUserRes> {
                override fun onSuccess(response: Response<PostUserRes>) {}

                override fun onFailure(res: CommonErrorRes?) {
                    callback.onFailure(res)
                }

                override fun onError(e: Throwable) {
                    callback.onError(e)
                }
            })) return@withLock
            // If the code is null or empty, this function returns without calling the callback
            // itself.
            val responseCode = WebApiManager.getResponseCode(callback)
            if (!responseCode.isNullOrEmpty()) {
                val res = WebApiManager.appApi.getPointCondition(WebApiManager.uuid, responseCode)
                withContext(Dispatchers.Main) {
                    if (res.isSuccessful) {
                        callback.onSuccess(res)
                    } else {
                        val moshiBuilder = Serializer.moshiBuilder
                        val adapter = moshiBuilder.build().adapter(CommonErrorRes::class.java)
                        val errorBody = res.errorBody()?.string()
                        callback.onFailure((if (errorBody != null) adapter.fromJson(errorBody) else null) as CommonErrorRes?)
                    }
                }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback.onError(e)
            }
        }
    }
}
