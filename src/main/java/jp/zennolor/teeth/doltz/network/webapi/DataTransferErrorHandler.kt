/*
 * Prints an I/O failure's stack trace, then reports the exception through onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes
import java.io.IOException

fun handleDataTransferError(
    e: IOException,
    callback: WebApiManager.ResponseCallback<PostDataTransferRes>
) {
    e.printStackTrace()
    callback.onError(e)
}
