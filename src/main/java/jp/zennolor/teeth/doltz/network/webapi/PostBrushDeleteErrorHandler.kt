/*
 * Logs the IOException's stack trace and passes it to the brush-delete callback's onError; with a
 * null callback it only logs.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes

fun handlePostBrushDeleteError(
    e: IOException,
    callback: ResponseCallback<PostBrushDeleteRes>?
) {
    e.printStackTrace()
    callback?.onError(e)
}
