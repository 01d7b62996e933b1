/*
 * Sends a transfer code to the server and delivers the result to the callback on the main
 * dispatcher. The whole exchange runs while holding the manager's mutex, so it never overlaps
 * other requests guarded by the same lock. Only IOExceptions are caught here.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException

suspend fun WebApiManager.dataTransferRequest(
    code: String,
    callback: WebApiManager.ResponseCallback<PostDataTransferRes>
) {
    mutex.withLock {
        try {
            val response = appApi.postDataTransfer(
                PostDataTransferReq(
                    transferCode = code,
                )
            )
            // The handler runs inside the lock, so the next locked request waits until the
            // callback returns.
            withContext(Dispatchers.Main) {
                handleDataTransferSuccess(response, callback)
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                handleDataTransferError(e, callback)
            }
        }
    }
}
