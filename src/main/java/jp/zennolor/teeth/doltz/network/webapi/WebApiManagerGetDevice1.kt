/*
 * Fetches the device ID list under the shared WebApiManager mutex. Registration runs first, then a
 * request code is obtained and getDevice is called with uuid and that code. A successful body is
 * cached in cacheData.deviceIdList, and the final outcome goes to the constructor's callback on
 * Dispatchers.Main.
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
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal class WebApiManagerGetDevice1(
    private val callback: ResponseCallback<List<String>>
) {

    /**
     * デバイスIDの取得
     */
    suspend operator fun invoke() {
        // The lock stays held through the main-thread callback, so other calls on this mutex wait
        // until it returns; withLock releases it even if an exception other than IOException
        // escapes.
        mutex.withLock {
            try {
                // Only registration failures and errors reach callback; its success is ignored,
                // and the device request is skipped after a failure.
                if (!postUserRegistrationLocked(object : ResponseCallback<PostUserRes> {
                    override fun onSuccess(response: Response<PostUserRes>) {
                        // N/A
                    }

                    // These forwards are not moved to Dispatchers.Main here, so they run on
                    // whatever thread postUserRegistrationLocked calls them from.
                    override fun onFailure(res: CommonErrorRes?) {
                        callback.onFailure(res)
                    }

                    override fun onError(e: Throwable) {
                        callback.onError(e)
                    }
                })) return

                // A null or empty code ends the call without a request; any report to callback on
                // that path can only come from getResponseCode.
                val code = getResponseCode(callback) ?: return
                if (code.isEmpty()) return

                val response = appApi.getDevice(uuid, code)

                withContext(Dispatchers.Main) {
                    // Apiサービス実行完了
                    if (response.isSuccessful) {
                        val deviceIdList = response.body()
                        // A 2xx reply with no body still reaches onSuccess but leaves the cached
                        // list unchanged.
                        if (deviceIdList != null) {
                            cacheData.deviceIdList = deviceIdList
                        }
                        callback.onSuccess(response)
                    } else {
                        // エラーボディをCommonErrorResに変換
                        val moshiBuilder = Serializer.moshiBuilder
                        val adapter = moshiBuilder.build().adapter(CommonErrorRes::class.java)
                        // Reading or parsing the error body can throw IOException, which the catch
                        // below turns into onError instead of onFailure.
                        val errorJson = response.errorBody()?.string()
                        val res = if (errorJson != null) adapter.fromJson(errorJson) as CommonErrorRes? else null
                        callback.onFailure(res)
                    }
                }

            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    callback.onError(e)
                }
            }
        }
    }

}
