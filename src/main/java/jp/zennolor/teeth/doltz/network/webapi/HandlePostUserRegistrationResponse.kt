/*
 * Turns a user registration response into callback calls: on success the uuid and pass are saved
 * before onSuccess, otherwise the error body is decoded into CommonErrorRes for onFailure.
 */
package jp.zennolor.teeth.doltz.network.webapi

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import retrofit2.Response

internal fun handlePostUserRegistrationResponse(
    res: Response<PostUserRes>,
    uuid: String,
    pass: String,
    callback: WebApiManager.ResponseCallback<PostUserRes>
) {
    if (res.isSuccessful) {
        // Saving happens only for successful responses, so this function writes no credentials
        // when registration fails.
        WebApiManager.saveUuid(uuid)
        WebApiManager.savePass(pass)
        callback.onSuccess(res)
    } else {
        val moshi: Moshi = Serializer.moshiBuilder.build()
        val jsonAdapter: JsonAdapter<CommonErrorRes> =
            moshi.adapter(CommonErrorRes::class.java)
        val errorBody: String? = res.errorBody()?.string()
        // A missing error body yields onFailure(null).
        val resError: CommonErrorRes? = if (errorBody != null) jsonAdapter.fromJson(errorBody) else null
        callback.onFailure(resError)
    }
}
