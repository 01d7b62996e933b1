/*
 * Prints an IOException's stack trace and then passes it to the callback's onError.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException

internal fun handleGetDeviceError(e: IOException, callback: WebApiManager.ResponseCallback<List<String>>) {
	e.printStackTrace()
	callback.onError(e)
}
