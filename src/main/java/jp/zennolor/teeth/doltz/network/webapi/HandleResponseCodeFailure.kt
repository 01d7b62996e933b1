package jp.zennolor.teeth.doltz.network.webapi

import android.support.v4.media.b_2
import dc.y_2
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes

/** 認証コード取得に失敗したときの処理を行う。 */
private fun handleResponseCodeFailure(
    callback: ResponseCallback<*>?,
    res: y_2<GetAuthChallengeCodeRes>
) {
    // With no callback there is nobody to notify, so the error body is never parsed.
    if (callback == null) {
        return
    }
    val moshiBuilder = Serializer.moshiBuilder
    val adapter = b_2.g(moshiBuilder, moshiBuilder, CommonErrorRes::class.java)
    val errorBody = res.c?.h()
    // When there is no error body, onFailure receives null rather than a parsed CommonErrorRes.
    callback.onFailure((if (errorBody != null) adapter.a(errorBody) else null) as CommonErrorRes?)
}
