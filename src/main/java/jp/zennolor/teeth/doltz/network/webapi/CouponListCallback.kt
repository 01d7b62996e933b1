/*
 * Passes a registration result on to a coupon-result callback. Failures and errors are forwarded
 * unchanged, and registration success is not forwarded.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

/**
 * クーポン情報取得
 */
internal class CouponListCallback(
    private val callback: ResponseCallback<GetCouponRes>,
) : ResponseCallback<PostUserRes> {
    /**
     * Left empty, so the wrapped callback hears nothing when registration succeeds.
     */
    override fun onSuccess(response: Response<PostUserRes>) {
    }

    override fun onFailure(res: CommonErrorRes?) {
        callback.onFailure(res)
    }

    override fun onError(e: Throwable) {
        callback.onError(e)
    }
}
