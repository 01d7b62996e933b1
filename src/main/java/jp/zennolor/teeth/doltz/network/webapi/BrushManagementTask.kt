/*
 * Requests the brushing-turn management data and reports the result through the given callback.
 * All work runs while holding WebApiManager.mutex. Inside the lock it first makes sure the user is
 * registered, then obtains a response code, then calls getBrushManagement with the stored uuid and
 * that code. The outcome is delivered on the Main dispatcher as success, a parsed error body, or
 * an IOException.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response

/**
 * 磨き番管理情報取得
 */
internal class BrushManagementTask(
    private val callback: ResponseCallback<GetBrushManagement>,
) {
    suspend fun run() {
        // The lock keeps registration, code lookup and the request from interleaving with other
        // code that holds the same mutex, and withLock releases it even if an exception escapes.
        WebApiManager.mutex.withLock {
            try {
                // A false result ends the task here. Registration failures and errors go to the
                // caller's callback, while registration success is not reported because only the
                // brush data is.
                if (!WebApiManager.postUserRegistrationLocked(object : ResponseCallback<PostUserRes> {
                    override fun onSuccess(response: Response<PostUserRes>) {}

                    override fun onFailure(res: CommonErrorRes?) {
                        callback.onFailure(res)
                    }

                    override fun onError(e: Throwable) {
                        callback.onError(e)
                    }
                }
                )) return@withLock

                val responseCode = WebApiManager.getResponseCode(callback)
                // A null or empty code ends the task without sending the request.
                if (responseCode.isNullOrEmpty()) return@withLock

                val row = WebApiManager.appApi.getBrushManagement(
                    WebApiManager.uuid,
                    responseCode,
                )

                // Every callback here is invoked on the Main dispatcher.
                withContext(Dispatchers.Main) {
                    if (row.isSuccessful) {
                        // 正常時
                        callback.onSuccess(row)
                    } else {
                        // エラー時
                        val adapter = Serializer.moshiBuilder.build()
                            .adapter(CommonErrorRes::class.java)
                        // With no error body this stays null, so onFailure is called with null for
                        // such a response.
                        val error = row.errorBody()?.string()?.let { adapter.fromJson(it) }

                        callback.onFailure(error)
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
}
