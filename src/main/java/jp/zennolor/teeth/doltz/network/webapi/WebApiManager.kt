package jp.zennolor.teeth.doltz.network.webapi

import dc.y
import j8.r
import java.io.IOException
import jp.zennolor.teeth.doltz.network.webapi.openapi.infrastructure.Serializer
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserReq
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostUserRes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

// noinspection SpellCheckingInspection
object WebApiManager {

    /**
     * Returns at once. The request runs in a GlobalScope coroutine under mutex, so it never
     * overlaps other work holding that lock, and the result reaches callback only on the main
     * thread.
     */
    fun mightPostUserRegistration(callback: ResponseCallback<PostUserRes>) {
        GlobalScope.launch {
            mutex.withLock {
                try {
                    // 未登録の UUID とパスワードを作成
                    val uuid = createUuid()
                    val pass = createPass()

                    // APIに送るデータを設定
                    val postUserReq = PostUserReq(pass = pass)

                    // API を実行
                    val result = appApi.postUser(uuid = uuid, body = postUserReq)

                    withContext(Dispatchers.Main) {
                        handlePostUser(result, uuid, pass, callback)
                    }
                } catch (e: IOException) {
                    // Only IOException is caught here. Any other exception is not passed to
                    // callback.
                    withContext(Dispatchers.Main) {
                        e.printStackTrace()
                        callback.onError(e)
                    }
                }
            }
        }
    }

    /**
     * callback may be null. The request still runs and the cached points are still updated, but
     * nothing is reported.
     */
    fun postBrush(callback: ResponseCallback<PostBrushRes>?, requestBody: r<PostBrushReq>) {
        GlobalScope.launch {
            mutex.withLock {
                try {
                    mightPostUserRegistration(object : ResponseCallback<PostUserRes> {
                        override fun onError(e: Throwable) {
                            callback?.onError(e)
                        }

                        override fun onFailure(res: CommonErrorRes?) {
                            callback?.onFailure(res)
                        }

                        // A successful registration is not reported to callback. Only its errors
                        // and failures are forwarded.
                        override fun onSuccess(response: y<PostUserRes>) {}
                    })

                    // getResponseCode is given callback. If the code is null or empty, nothing is
                    // sent and nothing further is reported here.
                    val responseCode = getResponseCode(callback) ?: return@withLock
                    if (responseCode.isEmpty()) {
                        return@withLock
                    }

                    // API を実行
                    val result = appApi.postBrush(uuid = uuid, response = responseCode, body = requestBody.r)

                    withContext(Dispatchers.Main) {
                        if (result.a()) {
                            // Success
                            result.b?.let { successBody ->
                                cacheData.point = successBody.point
                                // The points are cached before onSuccess runs, so the callback
                                // sees the new values.
                                cacheData.exchangePoint = successBody.exchangePoint
                            }
                            callback?.onSuccess(result)
                        } else {
                            // Failure
                            callback?.onFailure(
                                    result.c?.h()?.let {
                                        // If there is no error body, onFailure receives null.
                                        Serializer.moshiBuilder.build().adapter(CommonErrorRes::class.java).fromJson(it)
                                    }
                            )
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
    }

}
