/*
 * Handles an I/O failure from forced user registration by printing its stack trace and passing it
 * to the optional callback.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import java.io.IOException

// ユーザー登録
internal suspend fun forcePostUserRegistrationFailure(
    e: IOException,
    callback: ResponseCallback<PostUserRes>?
) {
    e.printStackTrace()
    callback?.onError(e)
}
