/*
 * Shows the first device easy-setting step. The description text depends on whether
 * BleManager.connectionState equals DT73. The header's back button and the next button get
 * listener objects built with this activity. The system back key returns to
 * MainUserRegistrationActivity, and an Intent extra next equal to 1 sends the user straight to
 * MainLectureIntroductionActivity and finishes this screen.
 */
package jp.zennolor.teeth.doltz.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.panasonic.oraldoltz.R

import app.ble.BleManager
import app.listeners.ActivityNavigationClickListener
import app.listeners.MultiActionClickListener

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget

/**
 * デバイス簡単設定画面1
 */
class DeviceEasySetting1Activity : AppCompatActivity() {

    /** ヘッダーのバックボタン  */
    lateinit var headerBackButton: ImageView

    /** 次へ ボタン  */
    lateinit var nextButton: Button

    /**
     * 画面のボタンなどUIを構築し、押下した際に各画面に遷移するウィジェットを設定を行う
     * @param savedInstanceState セーブデータ
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        // headerBackButton and nextButton are lateinit and are first assigned below; reading
        // either one before that throws UninitializedPropertyAccessException.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_device_easy_setting1)

        //ヘッダー部分にあるバックボタン取得
        headerBackButton = (this.findViewById<View>(R.id.device_easy_setting1_header) as HeaderWidget)
            .findViewById(R.id.btn_back)

        //次へ ボタン取得
        nextButton = this.findViewById<View>(R.id.device_easy_setting1_next) as Button

        // 機種に応じて説明文を切り替える
        if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
            (this.findViewById<View>(R.id.device_easy_setting1_desc) as TextView).setText(R.string.deviceEasySetting1Description_dt73)
        } else {
            (this.findViewById<View>(R.id.device_easy_setting1_desc) as TextView).setText(R.string.deviceEasySetting1Description)
        }

        // The redirect does not return, so the click listeners below are still attached to this
        // finishing activity.
        if (this.intent.getIntExtra("next", 0) == 1) {
            val nextIntent = Intent(
                this,
                MainLectureIntroductionActivity::class.java
            )
            this.startActivity(nextIntent)
            this.finish()
        }

        //バックボタン押下イベント
        headerBackButton.setOnClickListener(
            MultiActionClickListener(
                this,
                0
            )
        )

        //次へボタン押下イベント
        nextButton.setOnClickListener(
            ActivityNavigationClickListener(
                this,
                1
            )
        )
    }

    /**
     * システムバックボタン押下時、ユーザー登録画面へ遷移して閉じる
     */
    override fun onBackPressed() {
        // super.onBackPressed runs first; then the registration screen is started with CLEAR_TOP,
        // which removes activities above an existing instance of it in the task.
        super.onBackPressed()
        val intent = Intent(this, MainUserRegistrationActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        this.startActivity(intent)
        this.finish()
    }

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
