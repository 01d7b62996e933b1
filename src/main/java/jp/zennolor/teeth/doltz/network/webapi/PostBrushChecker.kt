package jp.zennolor.teeth.doltz.network.webapi

import android.support.v4.media.b_2
import dc.y_2
import java.io.IOException
import j8.r_2
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PutBrushRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

suspend fun postBrushChecker(
    callback: ResponseCallback<PutBrushRes>?,
    requestBody: r_2<PutBrushReq>
) {
    // The lock is held across registration, user-id lookup and the PUT, so concurrent calls run
    // one at a time.
    WebApiManager.mutex.withLock {
        try {
            // Registration errors and failures are passed to the caller's callback; success is
            // ignored, and the steps below still run after a failure.
            WebApiManager.mightPostUserRegistration(object : ResponseCallback<PostUserRes?> {
                override fun onSuccess(response: y_2<PostUserRes?>) {}
                override fun onError(e: Throwable) {
                    callback?.onError(e)
                }

                override fun onFailure(res: CommonErrorRes?) {
                    callback?.onFailure(res)
                }
            })

            val userId = WebApiManager.getResponseCode(callback)
            // A null or empty user id ends the call here with no further callback from this
            // function.
            if (userId.isNullOrEmpty()) {
                return
            }
            val res = WebApiManager.appApi.putBrushCheck(WebApiManager.uuid, userId, requestBody.r)
            // Callbacks always run on the main dispatcher.
            withContext(Dispatchers.Main) {
                if (callback == null) {
                    return@withContext
                }
                if (res.a()) {
                    callback.onSuccess(res)
                } else {
                    val moshiBuilder = Serializer.getMoshiBuilder()
                    val adapterError = b_2.g(moshiBuilder, moshiBuilder, CommonErrorRes::class.java)
                    // With no error body, onFailure receives null.
                    val error = res.c?.h()?.let { adapterError.a(it) as CommonErrorRes? }
                    callback.onFailure(error)
                }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                e.printStackTrace()
                callback?.onError(e)
            }
        }
    }
}
