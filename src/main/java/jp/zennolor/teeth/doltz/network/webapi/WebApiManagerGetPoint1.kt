/*
 * Fetches the user's point balances under the shared WebApiManager mutex. Registration runs first,
 * then a request code is obtained and getPoint is called with uuid and that code. A successful
 * body updates cacheData.point and cacheData.exchangePoint, and the final outcome reaches the
 * constructor's callback on Dispatchers.Main. Only IOException is caught, so other exceptions
 * leave invoke after the lock is released.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.appApi
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.cacheData
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.getResponseCode
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.mutex
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.postUserRegistrationLocked
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.uuid
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class WebApiManagerGetPoint1(
    private val callback: ResponseCallback<GetPointRes>
) {
    suspend operator fun invoke() {
        // The lock is held across the network call and the main-thread callback, so calls guarded
        // by the same mutex run one at a time.
        mutex.withLock {
            try {
                // Registration failures and errors go to callback; its success is ignored, and the
                // point request is skipped after a failure.
                if (!postUserRegistrationLocked(object : ResponseCallback<PostUserRes> {
                    override fun onSuccess(response: Response<PostUserRes>) {
                        // N/A
                    }

                    // Forwarded without switching to Dispatchers.Main, on the thread
                    // postUserRegistrationLocked uses.
                    override fun onFailure(res: CommonErrorRes?) {
                        callback.onFailure(res)
                    }

                    override fun onError(e: Throwable) {
                        callback.onError(e)
                    }
                })) return

                // A null or empty code stops here with no request; only getResponseCode, which
                // gets callback, can report that case.
                val code = getResponseCode(callback) ?: return
                if (code.isEmpty()) return

                val response = appApi.getPoint(uuid, code)

                withContext(Dispatchers.Main) {
                    // Apiサービス実行完了
                    if (response.isSuccessful) {
                        val res = response.body()
                        // Both cached values are written together from one body. A missing body
                        // leaves both as they were, yet onSuccess still runs.
                        if (res != null) {
                            cacheData.point = res.point
                            cacheData.exchangePoint = res.exchangePoint
                        }
                        callback.onSuccess(response)
                    } else {
                        // エラーボディをCommonErrorResに変換
                        val moshiBuilder = Serializer.moshiBuilder
                        val adapter = moshiBuilder.build().adapter(CommonErrorRes::class.java)
                        // errorBody() is read once as a string. An IOException from reading it or
                        // from malformed JSON lands in the catch and becomes onError.
                        val errorJson = response.errorBody()?.string()
                        val res = if (errorJson != null) adapter.fromJson(errorJson) as CommonErrorRes? else null
                        callback.onFailure(res)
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
