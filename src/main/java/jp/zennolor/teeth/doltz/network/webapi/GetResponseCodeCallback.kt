/*
 * Adapts a ResponseCallback<GetAuthChallengeCodeRes> to receive PostUserRes results. Failures and
 * errors are forwarded to the wrapped callback when it is non-null, and successes are dropped.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes

/** 認証コード取得リクエストのコールバック。 */
internal class GetResponseCodeCallback(private val callback: ResponseCallback<GetAuthChallengeCodeRes>?) :
    ResponseCallback<PostUserRes> {
    /**
     * A successful user response holds no challenge code, so nothing is reported.
     */
    override fun onSuccess(response: Response<PostUserRes>) {}

    override fun onFailure(res: CommonErrorRes?) {
        callback?.onFailure(res)
    }

    override fun onError(e: Throwable) {
        callback?.onError(e)
    }
}
