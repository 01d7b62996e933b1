/*
 * Lets a List<String> callback receive PostUserRes results by forwarding errors and failures
 * unchanged.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

class GetDeviceCallbackAdapter(private val callback: WebApiManager.ResponseCallback<List<String>>) : WebApiManager.ResponseCallback<PostUserRes> {
	/**
	 * Success is dropped, so the wrapped callback never gets onSuccess from this adapter.
	 */
	override fun onSuccess(response: Response<PostUserRes>) {}
	override fun onError(e: Throwable) = callback.onError(e)
	override fun onFailure(res: CommonErrorRes?) = callback.onFailure(res)
}
