/*
 * Registers a user with newly generated credentials, whether or not one already exists, while
 * holding WebApiManager.mutex. The raw response and the credentials are handed to WebApiManager on
 * the Main dispatcher. A network IOException goes to the failure handler instead.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * ユーザー登録
 */
internal class ForcePostUserRegistrationTask(
    private val callback: ResponseCallback<PostUserRes>?,
) {
    suspend fun run() {
        WebApiManager.mutex.withLock {
            try {
                // Fresh credentials are created on every run and later passed with the response,
                // so the handler receives the exact values that were sent.
                val uuid = WebApiManager.createUuid()
                val password = WebApiManager.createPass()
                val row = WebApiManager.appApi.postUser(uuid, PostUserReq(password))
                withContext(Dispatchers.Main) {
                    WebApiManager.forcePostUserRegistrationResponse(
                        row,
                        uuid,
                        password,
                        callback,
                    )
                }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    // The callback may be null and is passed through as is. Exceptions other than
                    // IOException are not caught here.
                    forcePostUserRegistrationFailure(
                        e,
                        callback,
                    )
                }
            }
        }
    }
}
