package jp.zennolor.teeth.doltz.network.webapi

import android.support.v4.media.b_2
import dc.y_2
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes

/**
 * This does not switch dispatchers, so callbacks run on the caller's thread.
 */
fun handlePostBrushDeleteResponse(
    res: y_2<PostBrushDeleteRes>,
    callback: ResponseCallback<PostBrushDeleteRes>?
) {
    // With no callback, the response is dropped unread.
    if (callback == null) return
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
