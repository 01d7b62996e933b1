/*
 * Asks whether to customize notification settings before moving on to a screen the caller picks
 * through the "transitionTarget" extra. Yes opens the customization screen with request code 1,
 * and onActivityResult moves on to the target only when that screen returns RESULT_OK. No opens
 * the target at once. Both routes finish this screen, while a cancelled customization leaves the
 * user here.
 */
package jp.zennolor.teeth.doltz.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import base.BaseActivity
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget

/**
 * 機器設定案内画面
 */
class DeviceSettingGuidanceActivity : BaseActivity() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /**
     * 遷移先画面定数
     */
    enum class TransitionTarget (val activityClass : Class<*>) {
        /** 設定比較画面 */
        SETTING_COMPARISON(SettingComparisonActivity::class.java),

        /** コース切替画面 */
        COURSE_SWITCHING(CourseSwitchingActivity::class.java);
    }

    /** 遷移先画面 */
    val transitionTarget by lazy {
        // The non-null cast throws when the caller left out the extra. Because the value is lazy,
        // that failure shows up at the first button press or result that needs it, not in
        // onCreate.
        intent.getSerializableExtra("transitionTarget") as TransitionTarget
    }

    /** 戻るボタン */
    lateinit var backButton: ImageView

    /** はいボタン */
    lateinit var yesButton: Button

    /** いいえボタン */
    lateinit var noButton: Button

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // リクエストコード1で正常に戻った時に実行する
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // Any other request code, and any result other than RESULT_OK, such as a cancel, falls
            // through and keeps this screen open.
            startActivity(Intent(this, transitionTarget.activityClass))
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_device_setting_guidance)

        val header = findViewById<HeaderWidget>(R.id.device_setting_guidance_header)

        backButton = header.findViewById(R.id.btn_back)

        yesButton = findViewById(R.id.device_setting_guidance_yes)
        noButton = findViewById(R.id.device_setting_guidance_no)

        // 「戻る」ボタン押下時のリスナー
        backButton.setOnClickListener {
            onBackPressed()
        }

        // 「はい」ボタン押下時のリスナー
        yesButton.setOnClickListener {
            val lightIntent = Intent(this, NotificationCustomizeActivity::class.java)
            // Request code 1 must match the check in onActivityResult, or a successful
            // customization would never lead on to the target.
            startActivityForResult(lightIntent, 1)
        }

        // 「いいえ」ボタン押下時のリスナー
        noButton.setOnClickListener {
            // This path skips customization entirely and finishes, so going back from the target
            // does not return here.
            startActivity(Intent(this@DeviceSettingGuidanceActivity, transitionTarget.activityClass))
            finish()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
