/*
 * Shows the screen that issues a transfer code. onCreate logs its event and stores the title,
 * label, code and extra text views and the submit button in public fields. It hands the back and
 * submit clicks to listener objects built with this activity and 1 or 2. currentStep starts at 1,
 * and an API cancel goes through showApiCancelNotice.
 */
package jp.zennolor.teeth.doltz.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog

import com.panasonic.oraldoltz.R

import app.listeners.ActivityClickListener
import app.listeners.ActivityClickListener2 as BackClickListener

import analytics.AnalyticsTracker

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager

import ui.notification.ProgressDialogFragment

import kotlinx.coroutines.Job

/**
 * データ引き継ぎコード発行画面
 */
class DataTransferIssuanceActivity : AppCompatActivity(), WebApiManager.CancelAction {

    @JvmField
    var dialogFragment: ProgressDialogFragment? = null
    @JvmField
    var dialog: AlertDialog? = null
    @JvmField
    var currentStep = 1

    /**
     * These view fields are assigned in onCreate and are null before it runs; they are exposed as
     * plain public JVM fields.
     */
    @JvmField
    var titleText: TextView? = null
    @JvmField
    var codeLabel: TextView? = null
    @JvmField
    var codeText: TextView? = null
    @JvmField
    var addText: TextView? = null
    @JvmField
    var submitButton: Button? = null


    /** APIキャンセル時  */
    override fun onCancelApi(apiJob: Job) {
        showApiCancelNotice(apiJob)
    }


    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_data_transfer_issuance)


        val header = findViewById<HeaderWidget>(R.id.data_transfer_header)
        val backButton = header.findViewById<ImageView>(R.id.btn_back)
        // Back goes to ActivityClickListener2 with 1 and submit to ActivityClickListener with 2,
        // so the two listener classes tell the actions apart by these numbers.
        backButton.setOnClickListener(BackClickListener(this, 1))

        val mTracker = AnalyticsTracker.getInstance(this.applicationContext)
        mTracker.logEvent("TRANS_DATA_TRANSFER_CODE", "")

        titleText = findViewById(R.id.data_transfer_title)
        codeLabel = findViewById(R.id.data_transfer_code_label)
        codeText = findViewById(R.id.data_transfer_code)
        addText = findViewById(R.id.data_transfer_add_text)

        submitButton = findViewById(R.id.data_transfer_button)
        submitButton!!.setOnClickListener(ActivityClickListener(this, 2))

    }


    companion object {

        const val DEFAULT_VALUE = 0
    }
}
