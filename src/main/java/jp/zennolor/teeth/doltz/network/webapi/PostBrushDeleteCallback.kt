/*
 * Adapts a brush-delete callback into a user-registration callback: registration errors and
 * failures are forwarded unchanged, success is ignored, and a null inner callback makes every
 * forward a no-op.
 */
package jp.zennolor.teeth.doltz.network.webapi

import retrofit2.Response
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushDeleteRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes

class PostBrushDeleteCallback(private val callback: ResponseCallback<PostBrushDeleteRes?>?) :
    ResponseCallback<PostUserRes?> {
    override fun onSuccess(response: Response<PostUserRes?>) {}
    override fun onError(e: Throwable) {
        callback?.onError(e)
    }

    override fun onFailure(res: CommonErrorRes?) {
        callback?.onFailure(res)
    }
}
