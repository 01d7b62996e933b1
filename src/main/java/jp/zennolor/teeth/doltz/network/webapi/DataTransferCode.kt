/*
 * Requests a data transfer code from the web API while holding WebApiManager.mutex. It runs the
 * registration step and the response code check first, then reports the response or an IOException
 * to the callback on the main thread.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetDataTransferCodeRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * データ引き継ぎ
 */
internal suspend fun dataTransferCode(callback: WebApiManager.ResponseCallback<GetDataTransferCodeRes>) {
    WebApiManager.mutex.withLock {
        try {
            // 必要であればユーザー登録
            if (!WebApiManager.postUserRegistrationLocked(DataTransferCodeCallback(callback))) return

            val code = WebApiManager.getResponseCode(callback)
            // A null or empty code returns without this function calling the callback.
            if (code.isNullOrEmpty()) {
                return
            }

            val response = WebApiManager.appApi.getDataTransferCode(WebApiManager.uuid, code)

            withContext(Dispatchers.Main) {
                handleDataTransferCodeSuccess(response, callback)
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                handleDataTransferCodeError(e, callback)
            }
        }
    }
}
