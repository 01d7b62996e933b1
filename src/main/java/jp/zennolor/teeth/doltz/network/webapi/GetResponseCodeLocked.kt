/*
 * Calls the challenge endpoint for the stored uuid while holding the shared WebApiManager mutex,
 * after first running the registration step, and passes the response or an IOException to handlers
 * on the main thread.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

internal suspend fun getResponseCodeLocked(callback: WebApiManager.ResponseCallback<GetAuthChallengeCodeRes>?) {
    WebApiManager.mutex.withLock {
        try {
            // A false result from registration ends the block with no challenge request and no
            // handler call here.
            if (!WebApiManager.postUserRegistrationLocked(GetResponseCodeCallback(callback))) return@withLock
            val res: Response<GetAuthChallengeCodeRes> = WebApiManager.appApi.getAuthChallenge(WebApiManager.uuid)
            withContext(Dispatchers.Main) {
                handleResponseCodeResult(res, callback)
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                handleResponseCodeError(e, callback)
            }
        }
    }
}
