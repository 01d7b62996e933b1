package jp.zennolor.teeth.doltz.network.webapi

import db.d0_2
import db.t_2

/** OkHttpがリクエスト時に実行するインターセプター、リトライ処理を行う
 *
 */
class RetryInterceptor : t_2 {
    private val TAG = "RetryInterceptor"

    /** リクエストを発行する
     *
     * @param chain t_2.a_2: 現在のインターセプターチェーン
     * @return d0_2: レスポンス
     */
    override fun intercept(chain: t_2.a_2): d0_2 {
        val request = chain.g()
        var response = chain.a(request)
        var tryCount = 0
        // The request is sent at most 4 times: one first attempt plus RETRY_MAX retries, spaced
        // one second apart.
        while (!response.d() && tryCount < RETRY_MAX) {
            tryCount++
            response.close()
            try {
                Thread.sleep(1000) // 1秒スリープ
            } catch (e: InterruptedException) {
                // An interrupt is only printed, and the retry still goes ahead.
                e.printStackTrace()
            }
            response = chain.a(request)
        }
        return response
    }
    companion object {
        // リトライの最大回数
        private const val RETRY_MAX = 3
    }
}
