package jp.zennolor.teeth.doltz.activity

import android.os.Bundle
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

import kotlinx.coroutines.Job as ApiCancelCallback

/**
 * データ引き継ぎ画面
 */
class DataTransferActivity : AppCompatActivity(), WebApiManager.CancelAction {
    @JvmField var editText: EditText? = null
    @JvmField var errorText: TextView? = null

    @JvmField var dialog: AlertDialog? = null
    @JvmField var dialogFragment: ProgressDialogFragment? = null


    /** APIキャンセル時  */
    override fun onCancelApi(apiJob: ApiCancelCallback) {
        TODO("Not yet implemented")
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
        // The screen view is recorded once when the screen is created.
        mTracker.logEvent("TRANS_DATA_TRANSFER_INPUT", "")

        errorText = findViewById(R.id.data_transfer_error)
        editText = findViewById(R.id.data_transfer_edit_text)
        // The code entry accepts only alphanumerics and at most eight characters.
        editText!!.filters = arrayOf<InputFilter>(AlphanumericInputFilter(), InputFilter.LengthFilter(8))
        // The keyboard's done action is handled by KeyboardDoneListener.
        editText!!.setOnEditorActionListener(KeyboardDoneListener(this))
        // The submit handler gets the same tracker instance that recorded the screen view.
        findViewById<Button>(R.id.data_transfer_button).setOnClickListener(
            BrushCheckFragment(this, mTracker, 1)
        )
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
