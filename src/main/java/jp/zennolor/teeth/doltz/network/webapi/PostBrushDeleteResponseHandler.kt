/*
 * Delivers a brush-delete Retrofit response to its callback: a 2xx response goes to onSuccess, and
 * any other response has its error body parsed as CommonErrorRes with a Moshi adapter and passed
 * to onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes

fun handlePostBrushDeleteResponse(
    res: Response<PostBrushDeleteRes>,
    callback: ResponseCallback<PostBrushDeleteRes>?
) {
    if (callback == null) return
    if (res.isSuccessful) {
        callback.onSuccess(res)
    } else {
        val moshiBuilder = Serializer.moshiBuilder
        val adapterError = moshiBuilder.build().adapter(CommonErrorRes::class.java)
        // A missing body or a JSON null gives onFailure(null); reading the body consumes it.
        val error = res.errorBody()?.string()?.let { adapterError.fromJson(it) as CommonErrorRes? }
        callback.onFailure(error)
    }
}
