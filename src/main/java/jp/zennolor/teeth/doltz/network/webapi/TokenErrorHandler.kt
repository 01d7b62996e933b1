/*
 * Prints the stack trace of an IOException, then forwards it to onError when a callback exists.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes
import java.io.IOException

internal suspend fun tokenErrorHandler(
    e: IOException,
    callback: WebApiManager.ResponseCallback<PostTokenRes>?,
) {
    e.printStackTrace()
    callback?.onError(e)
}
