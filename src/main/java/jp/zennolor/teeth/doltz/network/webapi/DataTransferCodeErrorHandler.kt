/*
 * Prints an I/O failure's stack trace, then reports the exception through onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetDataTransferCodeRes
import java.io.IOException

fun handleDataTransferCodeError(
    e: IOException,
    callback: WebApiManager.ResponseCallback<GetDataTransferCodeRes>
) {
    e.printStackTrace()
    callback.onError(e)
}
