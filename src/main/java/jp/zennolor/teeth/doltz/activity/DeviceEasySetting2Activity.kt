/*
 * Shows the brush's saved notification settings as a summary and lets the user keep or change
 * them. onCreate binds the views, reads the saved settings once, and turns each mode's enum
 * ordinal into an illustration and a label. The movement rows appear only when the connected model
 * is DT73. The yes and no buttons pass control to shared click listeners with the fixed action
 * codes 1 and 3, so where the user goes next is decided in those listeners, not here.
 */
package jp.zennolor.teeth.doltz.activity

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import base.BaseActivity
import app.ble.BleManager
import app.listeners.ActivityClickListener
import app.listeners.MultiActionClickListener
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import preference.PreferenceStore

/**
 * かんたん設定画面
 */
class DeviceEasySetting2Activity : BaseActivity() {

    companion object {
        const val INITIAL_VALUE = 0
    }

    /** 戻るボタン */
    lateinit var backButton: ImageView

    /** 通知画像 */
    lateinit var pushImage: ImageView

    /** 通知タイプ表記 */
    lateinit var pushText: TextView

    /** 角度画像 */
    lateinit var angleImage: ImageView

    /** 角度タイプ表記 */
    lateinit var angleText: TextView

    /** 動き画像 */
    lateinit var moveImage: ImageView

    /** 動きタイプ表記 */
    lateinit var moveText: TextView

    /** 「はい」ボタン */
    lateinit var yesButton: Button

    /** 「いいえ」ボタン */
    lateinit var noButton: Button

    /** 動き方のレイアウト */
    lateinit var moveLayout: ConstraintLayout

    /** 動き方のレイアウト２ */
    lateinit var moveSettingLayout: ConstraintLayout

    /** 動き方のレイアウト３ */
    lateinit var moveRecommendLayout: ConstraintLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout has to be set first, because every findViewById lookup below searches it.
        setContentView(R.layout.activity_device_easy_setting2)
        val header = findViewById<HeaderWidget>(R.id.device_easy_setting2_header)

        // The back button is looked up inside the header widget, so btn_back is resolved within
        // the header rather than across the whole screen.
        backButton = header.findViewById(R.id.btn_back)

        pushImage = findViewById(R.id.push_user_setting_image)
        pushText = findViewById(R.id.push_user_setting_type)

        angleImage = findViewById(R.id.angle_user_setting_image)
        angleText = findViewById(R.id.angle_user_setting_type)

        moveImage = findViewById(R.id.move_user_setting_image)
        moveText = findViewById(R.id.move_user_setting_type)

        yesButton = findViewById(R.id.device_easy_setting_yes)
        noButton = findViewById(R.id.device_easy_setting_no)

        moveLayout = findViewById(R.id.move_layout)
        moveSettingLayout = findViewById(R.id.move_doltz_setting_layout)
        moveRecommendLayout = findViewById(R.id.move_doltz_recommend_layout)

        // 通知設定の取得
        val notifyData = PreferenceStore.loadNotificationSettings(this)

        // 通知設定を設定する
        when (notifyData.pushingMode.ordinal) {
            // These branches match on the enum's ordinal, so they follow the declaration order of
            // the pushing-mode enum; reordering its constants changes which picture and label
            // appear. Any ordinal above 3 leaves the image and text as the layout defines them.
            0 -> {
                pushImage.setImageResource(R.drawable.illust_notif_push_lnb)
                pushText.text = getString(R.string.notificationMethodSelectButton1)
            }
            1 -> {
                pushImage.setImageResource(R.drawable.illust_notif_push_lns)
                pushText.text = getString(R.string.notificationMethodSelectButton3)
            }
            2 -> {
                pushImage.setImageResource(R.drawable.illust_notif_push_l)
                pushText.text = getString(R.string.notificationAngleSelectButton1)
            }
            3 -> {
                pushImage.setImageResource(R.drawable.illust_notif_none)
                pushText.text = getString(R.string.notificationAngleSelectButton4)
            }
            else -> {
                // nop
            }
        }

        // 角度設定を設定する
        when (notifyData.angleMode.ordinal) {
            // Only ordinals 0 and 1 are mapped for the angle mode; any other value keeps the
            // layout's default image and text.
            0 -> {
                angleImage.setImageResource(R.drawable.illust_notif_angle_l)
                angleText.text = getString(R.string.notificationMethodSelectButton6)
            }
            1 -> {
                angleImage.setImageResource(R.drawable.illust_notif_none)
                angleText.text = getString(R.string.notificationAngleSelectButton4)
            }
            else -> {
                // nop
            }
        }

        // 接続中のデバイスがDT73の場合
        if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
            // All three movement layouts are shown together, and the movement mode is read only on
            // this branch.
            moveLayout.visibility = View.VISIBLE
            moveSettingLayout.visibility = View.VISIBLE
            moveRecommendLayout.visibility = View.VISIBLE

            // 動き方の設定を設定する
            when (notifyData.moveMode.ordinal) {
                // As with the other rows, ordinal 0 selects the movement illustration and 1 the
                // none illustration; other ordinals change nothing.
                0 -> {
                    moveImage.setImageResource(R.drawable.illust_notif_move)
                    moveText.text = getString(R.string.notificationMethodSelectButton6)
                }
                1 -> {
                    moveImage.setImageResource(R.drawable.illust_notif_none)
                    moveText.text = getString(R.string.notificationAngleSelectButton4)
                }
                else -> {
                    // nop
                }
            }
        } else {
            // GONE, not INVISIBLE, so the hidden movement rows take up no space in the layout.
            moveLayout.visibility = View.GONE
            moveSettingLayout.visibility = View.GONE
            moveRecommendLayout.visibility = View.GONE
        }

        // 「戻る」ボタン押下時のリスナー
        backButton.setOnClickListener {
            // Back goes through onBackPressed and sets no result.
            onBackPressed()
        }

        // 「はい」ボタン押下時のリスナー: the settings stay as they are; step 1 is opened with next=1,
        // which goes on to the lecture introduction
        yesButton.setOnClickListener(MultiActionClickListener(this, 1))

        // 「いいえ」ボタン押下時のリスナー: the settings are customized and written to the brush
        noButton.setOnClickListener(ActivityClickListener(this, 3))
    }

    /**
     * The header back button also ends up here, so both ways of going back run the base handling
     * and then finish.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }
}
