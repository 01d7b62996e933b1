/*
 * Only a failed response with a callback is parsed: the error body becomes a CommonErrorRes
 * through a Moshi adapter built from Serializer's shared builder.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes
import retrofit2.Response

/** トークン取得処理結果をコールバックする。 */
internal suspend fun tokenResponseHandler(
    res: Response<PostTokenRes>,
    callback: WebApiManager.ResponseCallback<PostTokenRes>?,
) {
    // isSuccessful means a 2xx status, and onSuccess receives the raw Response.
    if (res.isSuccessful) {
        callback?.onSuccess(res)
    } else if (callback != null) {
        // Failure Deserialize
        val parserBuilder = Serializer.moshiBuilder
        val parseAdapter = parserBuilder.build().adapter(CommonErrorRes::class.java)
        // string() reads the body once, and an absent body sends null to onFailure.
        val errorBody = res.errorBody()?.string()
        val failResponse = if (errorBody != null) {
            parseAdapter.fromJson(errorBody)
        } else {
            null
        }
        callback.onFailure(failResponse)
    }
}
