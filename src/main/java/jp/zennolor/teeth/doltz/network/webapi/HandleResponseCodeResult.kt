/*
 * Routes a challenge-code response: a 2xx status goes to onSuccess with the whole Response, and
 * any other status has its JSON error body parsed into a CommonErrorRes for onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes

/** 認証コード取得リクエストの結果を処理する。 */
internal fun handleResponseCodeResult(
    res: Response<GetAuthChallengeCodeRes>, callback: ResponseCallback<GetAuthChallengeCodeRes>?
) {
    // Without a callback, the response is left unread.
    if (callback == null) {
        return
    }
    if (res.isSuccessful) {
        callback.onSuccess(res)
    } else {
        val moshiBuilder = Serializer.moshiBuilder
        val adapter = moshiBuilder.build().adapter(CommonErrorRes::class.java)
        val errorBody = res.errorBody()?.string()
        // A response without an error body reports onFailure(null).
        callback.onFailure((if (errorBody != null) adapter.fromJson(errorBody) else null) as CommonErrorRes?)
    }
}
