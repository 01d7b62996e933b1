/*
 * Issues a coupon in three steps under the shared WebApiManager mutex: run user registration,
 * obtain a challenge code, then post the coupon with the uuid and that code. Registration failures
 * and errors go to the coupon callback. The coupon response is handled on the main thread, and the
 * returned point is cached on success. An IOException from any step is printed and sent to onError
 * on the main thread.
 */
package jp.zennolor.teeth.doltz.network.webapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostCouponRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import retrofit2.Response
import java.io.IOException

internal suspend fun issueCouponLocked(callback: WebApiManager.ResponseCallback<PostCouponRes>) {
    WebApiManager.mutex.withLock {
        try {
            // Registration success is ignored. Failure or error goes to the coupon callback, and
            // this block stops there.
            if (!WebApiManager.postUserRegistrationLocked(object: WebApiManager.ResponseCallback<PostUserRes> {
                override fun onSuccess(response: Response<PostUserRes>) {
                }

                override fun onFailure(res: CommonErrorRes?) {
                    callback.onFailure(res)
                }

                override fun onError(e: Throwable) {
                    callback.onError(e)
                }
            })) return

            // challengeCode が取得できなかった場合
            val challengeCode: String? = WebApiManager.getResponseCode(callback)
            // A null or empty code skips postCoupon, and this function then invokes no coupon
            // callback.
            if (challengeCode.isNullOrEmpty()) {
                return
            }

            // Ap Api Postcouponの実行
            val res: Response<PostCouponRes> = WebApiManager.appApi.postCoupon(WebApiManager.uuid, challengeCode)
            withContext(Dispatchers.Main) {
                if (res.isSuccessful) {
                    // ポイントの保存
                    res.body()?.let {
                        WebApiManager.cacheData.point = it.point
                    }
                    callback.onSuccess(res)
                } else {
                    // The error body is decoded the same way as on the registration failure path,
                    // so an absent error body gives onFailure(null).
                    val moshi: Moshi = Serializer.moshiBuilder.build()
                    val jsonAdapter: JsonAdapter<CommonErrorRes> =
                        moshi.adapter(CommonErrorRes::class.java)
                    val errorBody: String? = res.errorBody()?.string()
                    val resError: CommonErrorRes? = if (errorBody != null) jsonAdapter.fromJson(errorBody) else null
                    callback.onFailure(resError)
                }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback.onError(e)
            }
        }
    }
}
