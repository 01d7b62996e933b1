/*
 * Runs the screen where a transfer code is typed in, and supplies the shared handling for a
 * cancelled API call. onCreate logs the input event and restricts the field to at most 8
 * characters through an alphanumeric filter. It routes the keyboard's done action and the button
 * to listener objects that receive this activity. When WebApiManager reports a cancel through
 * CancelAction, onCancelApi passes the job to showApiCancelNotice, which the finish and issuance
 * screens call in the same way.
 */
package jp.zennolor.teeth.doltz.activity

import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.text.InputFilter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog

import com.panasonic.oraldoltz.R

import app.listeners.ActivityClickListener
import app.listeners.AlphanumericInputFilter
import app.listeners.BrushCheckFragment
import app.listeners.KeyboardDoneListener

import analytics.AnalyticsTracker

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager

import ui.notification.ProgressDialogFragment

import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/**
 * データ引き継ぎ画面
 */
class DataTransferActivity : AppCompatActivity(), WebApiManager.CancelAction {
    /**
     * Plain public JVM fields with no accessors, open to code that holds this activity; they stay
     * null until onCreate assigns them.
     */
    @JvmField var editText: EditText? = null
    @JvmField var errorText: TextView? = null

    @JvmField var dialog: AlertDialog? = null
    @JvmField var dialogFragment: ProgressDialogFragment? = null


    /** APIキャンセル時  */
    override fun onCancelApi(apiJob: Job) {
        showApiCancelNotice(apiJob)
    }

    /**
     * レンダリング時 / アクティビティ開始時に呼ばれる
     * @param savedInstanceState セーブしている前画面のIntance
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_transfer)
        val header = findViewById<HeaderWidget>(R.id.data_transfer_header)
        val backButton = header.findViewById<ImageView>(R.id.btn_back)
        backButton.setOnClickListener(ActivityClickListener(this, 0))

        val mTracker = AnalyticsTracker.getInstance(this.applicationContext)
        mTracker.logEvent("TRANS_DATA_TRANSFER_INPUT", "")

        errorText = findViewById(R.id.data_transfer_error)
        editText = findViewById(R.id.data_transfer_edit_text)
        // Both filters run on every edit: the first restricts which characters are accepted, and
        // LengthFilter(8) drops input past eight characters.
        editText!!.filters = arrayOf<InputFilter>(AlphanumericInputFilter(), InputFilter.LengthFilter(8))
        editText!!.setOnEditorActionListener(KeyboardDoneListener(this))
        // The button listener gets the tracker created above as well as this activity, with 1 as
        // its third argument.
        findViewById<Button>(R.id.data_transfer_button).setOnClickListener(
            BrushCheckFragment(this, mTracker, 1)
        )
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}

/**
 * An API cancel on a transfer screen, as the other screens take it: a notice without buttons, the
 * request cancelled at once, and the notice and the screen closed 3 seconds later.
 */
internal fun AppCompatActivity.showApiCancelNotice(apiJob: Job) {
    // A failure while building or showing the notice falls through to the catch, which closes the
    // screen at once without cancelling the job.
    try {
        AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL", "")
        val view = layoutInflater.inflate(R.layout.alert_dialog_layout, null)
        // With all three buttons gone and setCancelable(false), only the delayed callback below
        // closes the notice.
        view.findViewById<Button>(R.id.btn_positive).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_negative).visibility = View.GONE
        view.findViewById<Button>(R.id.btn_close).visibility = View.GONE
        val message = view.findViewById<TextView>(R.id.txt_dialog_message)
        message.text = getString(R.string.apiCommunicationCancel)
        message.setTypeface(null, Typeface.BOLD)
        val dialog = AlertDialog.Builder(view.context).setView(view).setCancelable(false).create()
        dialog.show()
        // After 3000 ms the screen closes only if the notice is still showing; if other code
        // dismissed it first, the screen stays open.
        Handler(Looper.getMainLooper()).postDelayed({
            if (dialog.isShowing) {
                dialog.dismiss()
                finish()
            }
        }, 3000)
        // The job is cancelled right after the notice appears, not when the delay ends.
        apiJob.cancel(CancellationException("API request was canceled"))
    } catch (e: Exception) {
        e.printStackTrace()
        finish()
    }
}
