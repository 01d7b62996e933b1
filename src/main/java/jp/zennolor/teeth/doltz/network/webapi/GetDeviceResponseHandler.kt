/*
 * Routes a device-list response to the callback on the calling thread. Success passes the whole
 * response, and any other status parses the error body as CommonErrorRes.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import retrofit2.Response

internal fun handleGetDeviceResponse(res: Response<List<String>>, callback: WebApiManager.ResponseCallback<List<String>>) {
	// A missing error body gives onFailure a null argument.
	if (res.isSuccessful) callback.onSuccess(res)
	else callback.onFailure(
		Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java)
			.let { adapter -> res.errorBody()?.string()?.let { adapter.fromJson(it) } })
}
