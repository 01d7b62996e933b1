/*
 * Shows a question page in a WebView, passes the answer through a JavaScript bridge and reacts to
 * the server's reply. onCreate reads the page URL and question ID from the intent extras and loads
 * the page. It then registers a QuestionAnswerJsBridge under the name "Android" with a callback.
 * Each branch of that callback dismisses the shared progress dialog and then either finishes the
 * screen or shows an error dialog. The callback, onResume and onDestroy all write errorDialog and
 * the ready flag of the NotificationStore singleton, and onResume re-checks on each return that
 * the store still holds this question.
 */
package jp.zennolor.teeth.doltz.activity

import android.app.Dialog
import android.net.http.SslError
import android.os.Bundle
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView

import app.brushing.NotificationStore

import app.input.DialogFactory

import app.listeners.ActivityClickListener2
import app.listeners.DialogDismissCleaner
import app.listeners.DialogDismissDispatcher
import app.listeners.QuestionAnswerDismissListener
import app.listeners.QuestionAnswerJsBridge

import com.panasonic.oraldoltz.R

import retrofit2.Response

import base.BaseActivity

import javax.net.ssl.SSLHandshakeException

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.network.webapi.NotificationEndDateOverException
import jp.zennolor.teeth.doltz.network.webapi.NotificationIdDeleteException
import jp.zennolor.teeth.doltz.network.webapi.NotificationIdNotFoundException
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostEventRes

import ui.notification.ProgressDialogFragment

import kotlinx.coroutines.Job

/**
 * お題解答画面
 */
class QuestionAnswerActivity : BaseActivity(), WebApiManager.CancelAction {
    /**
     * Kept only so onDestroy can reach it; it is set at the end of onCreate and nulled in
     * onDestroy.
     */
    private var webView: WebView? = null

    @JvmField
    val tag = QuestionAnswerActivity::class.java.simpleName

    private var progressFragment: ProgressDialogFragment? = null

    @JvmField
    var errorDialog: Dialog? = null

    /**
     * Read from the intent extras in onCreate and stays null if the extra is missing; onResume
     * passes it as is to hasNotificationId.
     */
    private var questionId: String? = null

    /**
     * Null when the extra is missing, and then no page is loaded.
     */
    private var questionUrl: String? = null

    /**
     * Singleton from NotificationStore.getInstance. Its ready flag is cleared after a successful
     * answer and again when this screen is destroyed.
     */
    @JvmField var questionRepository: NotificationStore? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_question_answer)

        // ヘッダ部の設定
        val headerWidget = findViewById<HeaderWidget>(R.id.question_header)
        val backBtn = headerWidget.findViewById<ImageView>(R.id.btn_back)
        backBtn.setOnClickListener(ActivityClickListener2(this, 7))
        QuestionAnswerActivity()

        // webViewの設定
        val progressFragment = ProgressDialogFragment()
        this.progressFragment = progressFragment

        questionRepository = NotificationStore.getInstance(this)

        // 初期表示されるページのURLを取得
        this.intent.extras?.let {
            questionUrl = it.getString(QUESTION_URL)
            questionId = it.getString("QUESTION_ID")
        }

        val webView = findViewById<WebView>(R.id.webView)
        // A page with any certificate error is cancelled instead of shown; see
        // SslCancelWebViewClient.
        webView.webViewClient = SslCancelWebViewClient()
        webView.settings.allowFileAccess = false
        webView.settings.allowContentAccess = false
        questionUrl?.let {
            webView.loadUrl(it)
        }
        // Routes WebApiManager's cancel notices to onCancelApi of this screen.
        WebApiManager.listener = this

        // HTMLからクエスチョン回答のjavascriptを呼び出す ( クエスチョン回答の処理を受け渡す )
        webView.addJavascriptInterface(
            QuestionAnswerJsBridge(
                webView.context,
                object :
                    WebApiManager.ResponseCallback<PostEventRes> {
                    // An answer that awarded points closes the screen. An award of 0 or less, for
                    // example awardPoint 0, keeps the page open and shows the question error
                    // message.
                    override fun onSuccess(response: Response<PostEventRes>) {
                        progressFragment.dismiss()
                        if (true == questionRepository!!.ready) {
                            // クエスチョンレポジトリをリセットする
                            questionRepository!!.ready = false
                        }
                        // body() is asserted non-null, so a successful response with an empty body
                        // throws here.
                        if (response.body()!!.awardPoint > 0) {
                            finish()
                        } else {
                            errorDialog = DialogFactory.createWebApiErrorDialog(
                                this@QuestionAnswerActivity,
                                getString(R.string.questionAnwser_errorMessage_1)
                            ).apply {
                                setOnDismissListener(DialogDismissDispatcher(
                                    this@QuestionAnswerActivity, 4))
                            }
                            errorDialog?.show()
                        }
                    }

                    // A server error response, whose res may be null, always shows popupError4,
                    // with a different dismiss listener from the other two branches.
                    override fun onFailure(res: CommonErrorRes?) {
                        progressFragment.dismiss()
                        errorDialog = DialogFactory.createWebApiErrorDialog(this@QuestionAnswerActivity,
                            getString(R.string.popupError4)
                        ).apply {
                            setOnDismissListener(DialogDismissCleaner(this@QuestionAnswerActivity, 2))
                        }
                        errorDialog?.show()
                    }

                    override fun onError(e: Throwable) {
                        progressFragment.dismiss()
                        // The message depends on the exception type. Handshake failures get
                        // popupError8 and the three notification exceptions get the question error
                        // message. A usage-record refusal gets no dialog, and anything else gets
                        // popupError2.
                        errorDialog = when (e) {
                            is SSLHandshakeException ->
                                    DialogFactory.createWebApiErrorDialog(
                                        this@QuestionAnswerActivity,
                                        getString(R.string.popupError8)
                                    )

                            is UsageRecordNotPermittedException -> null
                            is NotificationIdNotFoundException,
                            is NotificationEndDateOverException,
                            is NotificationIdDeleteException ->
                                DialogFactory.createWebApiErrorDialog(
                                    this@QuestionAnswerActivity,
                                    getString(R.string.questionAnwser_errorMessage_1)
                                )
                            else ->
                                DialogFactory.createWebApiErrorDialog(
                                        this@QuestionAnswerActivity,
                                        getString(R.string.popupError2)
                                )
                        }
                        // Skipped when the branch above gave null, so in the usage-record case
                        // only the progress dialog closes.
                        errorDialog?.let {
                            it.setOnDismissListener(QuestionAnswerDismissListener(
                                this@QuestionAnswerActivity, 1))
                            it.show()
                        }
                    }
                },progressFragment, supportFragmentManager , questionId
            ), "Android"
        )
        // Enable Javascript
        webView.settings.javaScriptEnabled = true
        this@QuestionAnswerActivity.webView = webView
    }

    override fun onCancelApi(apiJob: Job) {
        showApiCancelNotice(apiJob)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns file and content access off again, and clearCache(true) also drops disk-cached
        // files.
        webView?.apply {
            // Block local file accesses in WebView
            settings?.allowFileAccess = false
            settings?.allowContentAccess = false
            clearCache(true)
        }
        webView = null

        // Mirrors the success callback so the store's ready flag does not stay set after the
        // screen closes.
        if (true == questionRepository?.ready) {
            // クエスチョンレポジトリをリセットする
            questionRepository?.ready = false
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume, including the first after onCreate. Expired entries are removed
        // first, so a question that has just expired fails the hasNotificationId check.
        questionRepository?.let {
            it.removeExpired()
            if (false == it.hasNotificationId(questionId)) {
                errorDialog = DialogFactory.createWebApiErrorDialog(this,
                    getString(R.string.questionAnwser_errorMessage_1)
                )
            }
            // errorDialog is not cleared before this, so a dialog left over from an earlier
            // callback is shown again, now with the listener built with 0.
            errorDialog?.let { dialog ->
                dialog.setOnDismissListener(QuestionAnswerDismissListener(this, 0))
                dialog.show()
            }
        }
    }

    /**
     * Sslエラー発生時にロード処理をキャンセルするWebViewClient
     */
    class SslCancelWebViewClient : WebViewClient() {
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            // Cancelling instead of proceeding stops the load for any certificate error; a null
            // handler is skipped.
            handler?.cancel()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
        /**
         * Intent extra key for the page URL; the question ID is read with the literal key
         * "QUESTION_ID".
         */
        const val QUESTION_URL = "QUESTION_URL"
    }
}
