/*
 * Turns the event post response into one callback outcome. On success, the notification store held
 * in the shared reference must exist and remove the id before points are cached and onSuccess
 * fires; otherwise onError gets a notification exception. On an HTTP error, the body is parsed as
 * CommonErrorRes and passed to onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import kotlin.jvm.internal.Ref
import app.brushing.NotificationStore
import retrofit2.Response

internal suspend fun WebApiManager.eventQuestionResponse(
    res: Response<PostEventRes>,
    notificationStore: Ref.ObjectRef<NotificationStore?>,
    id: String,
    callback: ResponseCallback<PostEventRes>?
) {
    if (res.isSuccessful) {
        // The store is read from the reference only once, at delivery time.
        when (val store = notificationStore.element) {
            null -> {
                callback?.onError(NotificationIdNotFoundException())
            }

            else -> {
                // Only a true result counts as removed, and removal happens before the callback
                // learns of success.
                if (store.removeById(id) == true) {
                    // A missing body leaves the cached points unchanged.
                    res.body()?.let {
                        cacheData.point = it.point
                        cacheData.exchangePoint = it.exchangePoint
                    }
                    callback?.onSuccess(res)
                } else {
                    callback?.onError(NotificationIdDeleteException())
                }
            }
        }
    } else {
        // Without a callback, the error body is never read.
        val failureCallback = callback ?: return
        val adapter = Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java)
        // A missing error body gives onFailure null.
        val res2 = res.errorBody()?.string()?.let { adapter.fromJson(it) }
        failureCallback.onFailure(res2)
    }
}
