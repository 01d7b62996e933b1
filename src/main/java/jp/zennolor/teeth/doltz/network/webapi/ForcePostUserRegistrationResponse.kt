/*
 * Finishes a forced user registration. On success, uuid and pass are stored before onSuccess
 * fires; otherwise the error body is parsed as CommonErrorRes for onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

internal suspend fun WebApiManager.forcePostUserRegistrationResponse(
    res: Response<PostUserRes>,
    uuid: String,
    pass: String,
    callback: ResponseCallback<PostUserRes>?
) {
    if (res.isSuccessful) {

        // Both values are saved before the callback runs, so its handler sees them stored.
        saveUuid(uuid)
        savePass(pass)
        callback?.onSuccess(res)

    } else {

        // Without a callback, the error body is left unread.
        val failureCallback = callback ?: return
        val adapter = Serializer.moshiBuilder
            .build()
            .adapter(CommonErrorRes::class.java)
        val errorRes = res.errorBody()?.string()?.let { adapter.fromJson(it) }
        failureCallback.onFailure(errorRes)
    }
}
