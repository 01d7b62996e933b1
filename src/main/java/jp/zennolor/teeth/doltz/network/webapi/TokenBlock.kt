/*
 * Requests the main token in the same steps as the device post, all under the manager's mutex.
 * TokenUserCallback carries registration errors and failures to the token callback.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.io.IOException

internal suspend fun WebApiManager.tokenBlock(
    callback: WebApiManager.ResponseCallback<PostTokenRes>?,
    req: PostTokenReq,
) {
    mutex.withLock {
        try {
            //// 0. postUserが未だの場合、postUserを実行する。
            if (!postUserRegistrationLocked(TokenUserCallback(callback))) return


            //// 1. レスポンスコードを取得する。
            val responseCode = getResponseCode(callback)
            if (responseCode.isNullOrEmpty()) {
                return
            }


            //// 2. 本トークンを生成する。
            val resp = appApi.postToken(uuid, responseCode, req)
            withContext(Dispatchers.Main) {
                tokenResponseHandler(resp, callback)
            }
        } catch (e: IOException) {
            // IOExceptions from any step, registration included, reach tokenErrorHandler on the
            // main dispatcher, and withLock still releases the mutex.
            withContext(Dispatchers.Main) {
                tokenErrorHandler(e, callback)
            }
        }
    }
}
