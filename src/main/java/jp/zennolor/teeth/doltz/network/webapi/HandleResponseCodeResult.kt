package jp.zennolor.teeth.doltz.network.webapi

import android.support.v4.media.b_2
import dc.y_2
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes

/** 認証コード取得リクエストの結果を処理する。 */
private fun handleResponseCodeResult(
    res: y_2<GetAuthChallengeCodeRes>, callback: ResponseCallback<GetAuthChallengeCodeRes>?
) {
    // With no callback the result is discarded without parsing anything.
    if (callback == null) {
        return
    }
    if (res.a()) {
        // The whole response is passed on, not only its body.
        callback.onSuccess(res)
    } else {
        val moshiBuilder = Serializer.moshiBuilder
        val adapter = b_2.g(moshiBuilder, moshiBuilder, CommonErrorRes::class.java)
        val errorBody = res.c?.h()
        // When there is no error body, onFailure receives null.
        callback.onFailure((if (errorBody != null) adapter.a(errorBody) else null) as CommonErrorRes?)
    }
}
