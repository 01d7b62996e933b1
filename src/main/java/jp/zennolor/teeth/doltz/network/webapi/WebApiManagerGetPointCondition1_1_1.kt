/*
 * Adapts a point-condition callback to the registration callback type, so registration problems
 * are reported to the point-condition caller.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetPointConditionRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes

/**
 * ユーザー登録の失敗とエラーを呼び出し元のコールバックへ伝える
 */
class WebApiManagerGetPointCondition1_1_1(private val callback: ResponseCallback<GetPointConditionRes>) :
    ResponseCallback<PostUserRes> {

    /**
     * Left empty, so a successful registration produces no call on the wrapped callback.
     */
    override fun onSuccess(response: Response<PostUserRes>) {
        // N/A
    }

    override fun onFailure(res: CommonErrorRes?) {
        callback.onFailure(res)
    }

    override fun onError(e: Throwable) {
        callback.onError(e)
    }

}
