/*
 * Prints the IOException's stack trace, then passes it to onError; with a null callback only the
 * trace is printed.
 */
package jp.zennolor.teeth.doltz.network.webapi

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager.ResponseCallback
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetAuthChallengeCodeRes
import java.io.IOException

/** 認証コード取得時に発生したエラーの処理をする。 */
internal fun handleResponseCodeError(
    e: IOException, callback: ResponseCallback<GetAuthChallengeCodeRes>?
) {
    e.printStackTrace()
    callback?.onError(e)
}
