package jp.zennolor.teeth.doltz.network.webapi

import java.io.InterruptedIOException
import okhttp3.Interceptor
import okhttp3.Response

/** OkHttpがリクエスト時に実行するインターセプター、リトライ処理を行う
 *
 */
class RetryInterceptor : Interceptor {
    private val TAG = "RetryInterceptor"

    /** リクエストを発行する
     *
     * @param chain Interceptor.Chain: 現在のインターセプターチェーン
     * @return Response: レスポンス
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response = chain.proceed(request)
        var tryCount = 0
        // The request is sent at most 4 times: one first attempt plus RETRY_MAX retries, spaced
        // one second apart.
        while (!response.isSuccessful && tryCount < RETRY_MAX) {
            tryCount++
            response.close()
            try {
                Thread.sleep(1000) // 1秒スリープ
            } catch (e: InterruptedException) {
                // An interrupt keeps the thread's interrupt flag set and stops the retries.
                e.printStackTrace()
                Thread.currentThread().interrupt()
                throw InterruptedIOException("retry interrupted")
            }
            response = chain.proceed(request)
        }
        return response
    }
    companion object {
        // リトライの最大回数
        private const val RETRY_MAX = 3
    }
}
