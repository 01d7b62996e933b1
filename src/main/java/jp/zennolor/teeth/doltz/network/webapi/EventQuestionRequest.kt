/*
 * Posts an event while holding the manager's mutex. It first runs the locked user registration,
 * then fetches a response code and sends the event with the uuid and that code. The response goes
 * to eventQuestionResponse on the main thread, and any IOException raised along the way goes to
 * eventQuestionFailure there.
 */
package jp.zennolor.teeth.doltz.network.webapi

import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import app.brushing.NotificationStore

internal suspend fun WebApiManager.eventQuestionRequest(
    callback: ResponseCallback<PostEventRes>?,
    requestBody: PostEventReq,
    notificationStore: Ref.ObjectRef<NotificationStore?>,
    id: String
) {
    // The lock stays held while results are delivered on the main thread, so the next request
    // waits for the callback.
    mutex.withLock {
        try {
            // Stops without posting when the registration step returns false.
            if (!postUserRegistrationLocked(EventQuestionUserCallback(callback))) return@withLock
            getResponseCode(callback)?.run {
                // Skips the post when the code is empty.
                if (isNotEmpty()) {
                    val res = appApi.postEvent(uuid, this, requestBody)
                    // Results are delivered to the callback on the main thread
                    withContext(Dispatchers.Main) {
                        eventQuestionResponse(res, notificationStore, id, callback)
                    }
                }
            }
        } catch (e: IOException) {
            withContext(Dispatchers.Main) {
                eventQuestionFailure(e, callback)
            }
        }
    }
}
