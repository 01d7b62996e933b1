/*
 * Turns an unsuccessful challenge-code response into a CommonErrorRes by parsing its error body
 * with a Moshi adapter, then reports it through onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes

/** 認証コード取得に失敗したときの処理を行う。 */
internal fun handleResponseCodeFailure(
    callback: ResponseCallback<*>?,
    res: Response<GetAuthChallengeCodeRes>
) {
    // With no callback, the error body is neither read nor parsed.
    if (callback == null) {
        return
    }
    val moshiBuilder = Serializer.moshiBuilder
    val adapter = moshiBuilder.build().adapter(CommonErrorRes::class.java)
    // string() consumes the error body, and a missing body makes onFailure receive null.
    val errorBody = res.errorBody()?.string()
    callback.onFailure((if (errorBody != null) adapter.fromJson(errorBody) else null) as CommonErrorRes?)
}
