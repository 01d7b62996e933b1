/*
 * Posts the device in three steps under the manager's mutex: the user-registration step, fetching
 * a response code, then appApi.postDevice with the uuid and that code. Holding the lock keeps
 * these steps from interleaving with other blocks that lock the same mutex.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDeviceRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Posts the device while holding the mutex and reports the result on the main thread.
 */
internal suspend fun WebApiManager.postDeviceBlock(
    callback: WebApiManager.ResponseCallback<PostDeviceRes>?,
    requestBody: PostDeviceReq,
) {
    mutex.withLock {
        try {
            if (!postUserRegistrationLocked(PostDeviceUserCallback(callback))) return

            val responseCode = getResponseCode(callback)

            // A null or empty code stops here, and this function then calls nothing on the
            // callback.
            if (responseCode.isNullOrEmpty()) {
                return
            }

            val resp = appApi.postDevice(uuid, responseCode, requestBody)

            withContext(Dispatchers.Main) {
                postDeviceResponse(resp, callback)
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                postDeviceError(e, callback)
            }
        }
    }
}
