/*
 * Fetches the coupon list while holding WebApiManager.mutex, so only one such locked task runs at
 * a time. It ensures user registration, obtains a response code, calls getCoupon, pushes any
 * returned coupons to WebApiNotification, then reports to the callback on the main thread.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetCouponRes
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

internal suspend fun getCouponListTask(callback: WebApiManager.ResponseCallback<GetCouponRes>) {
	WebApiManager.mutex.withLock {
		try {
			// If the locked registration step returns false, the task ends here without calling
			// callback itself.
			if (!WebApiManager.postUserRegistrationLocked(CouponListCallback(callback))) return
			val responseCode = WebApiManager.getResponseCode(callback)
			// A null or empty code ends the task silently, and no coupon request is sent.
			if (responseCode.isNullOrEmpty()) return
			val res = WebApiManager.appApi.getCoupon(WebApiManager.uuid, responseCode)
			// クーポン情報をnotificationへ設定
			res.body()?.coupons?.let { WebApiNotification.updateCouponNotification(it.toMutableList()) }
			// A non-2xx response is parsed into CommonErrorRes, giving null when there is no error
			// body.
			withContext(Dispatchers.Main) {
				if (res.isSuccessful) callback.onSuccess(res)
				else callback.onFailure(
					Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java)
						.let { adapter -> res.errorBody()?.string()?.let { adapter.fromJson(it) } })
			}
		} catch (e: IOException) {
			withContext(Dispatchers.Main) {
				e.printStackTrace()
				callback.onError(e)
			}
		}
	}
}
