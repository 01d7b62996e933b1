/*
 * Delivers a finished data-transfer response: a status from 200 to 299 reaches onSuccess, and any
 * other status is decoded from its error body as CommonErrorRes and passed to onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostDataTransferRes
import retrofit2.Response

fun handleDataTransferSuccess(
    response: Response<PostDataTransferRes>,
    callback: WebApiManager.ResponseCallback<PostDataTransferRes>
) {
    if (response.isSuccessful) {
        callback.onSuccess(response)
    } else {
        val moshiBuilder = Serializer.moshiBuilder
        val errorAdapter =
            moshiBuilder.build().adapter(CommonErrorRes::class.java)
        // If the body is not valid JSON, fromJson throws, and the exception propagates to this
        // function's caller.
        val errorBody = response.errorBody()?.string()
        val error = errorBody?.let {
            errorAdapter.fromJson(it)
        }
        callback.onFailure(error)
    }
}
