/*
 * Handles an I/O failure from the event post by printing its stack trace and passing it to the
 * optional callback.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import java.io.IOException

internal suspend fun eventQuestionFailure(
    e: IOException,
    callback: ResponseCallback<PostEventRes>?,
) {
    e.printStackTrace()
    callback?.onError(e)
}
