/*
 * Completes a data transfer. onCreate marks first run as done and the transfer as made, records
 * the app version and schedules the follow-up notification alarms. It then wires the buttons,
 * shows a progress dialog and starts the brush management request, whose BrushSyncCallback
 * receives that dialog and this activity. goToNextScreen opens user registration or the main
 * screen in a new, cleared task. The back key does nothing, and an API cancel goes through
 * showApiCancelNotice.
 */
package jp.zennolor.teeth.doltz.activity

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AlertDialog

import app.brushing.FollowUpNotifier

import com.panasonic.oraldoltz.R

import app.listeners.ActivityClickListener
import app.listeners.ActivityClickListener2 as BackClickListener
import app.listeners.BrushSyncCallback

import analytics.AnalyticsTracker
import util.PreferenceUtils
import preference.PreferenceStore
import profile.UserProfileKey

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Objects

import jp.zennolor.teeth.doltz.NotificationReceiver
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush

import ui.notification.ProgressDialogFragment

import kotlinx.coroutines.Job

/**
 * データ引き継ぎ完了画面
 */
class DataTransferFinishActivity : AppCompatActivity(), WebApiManager.CancelAction {
    var dialogTag = "DataTransferFinishActivity"
    @JvmField
    var dialog: AlertDialog? = null
    @JvmField
    val errorCodes: ArrayList<String> = ArrayList(
        listOf(
            "EW0810", "EW0800", "EW0801", "EW0820"
        )
    )

    /**
     * データ引き継ぎ完了画面を起動
     *
     * @param savedInstanceState セーブしている前画面のIntance
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_data_transfer_finish)

        // Each flag is written with its own apply; apply updates the in-memory values at once and
        // writes to disk in the background.
        ApplicationCustom.prefs.edit().putBoolean("firstrun", false).apply()
        ApplicationCustom.prefs.edit().putBoolean("dataTransferFlag", true).apply()

        val prefs = getSharedPreferences("PrefsFile", MODE_PRIVATE)
        // The stored version is read before appVersion is set to 4 below. Only when it is already
        // 4 is agoLocalNotification set and isOldBrushDialogDisp cleared.
        if(PreferenceStore.getInt(this, UserProfileKey.DOLTZ_APP_VERSION) == 4){
            prefs.edit().putBoolean("agoLocalNotification", true).apply()
            prefs.edit().putBoolean("isOldBrushDialogDisp", false).apply()
        }
        ApplicationCustom.prefs.edit().putInt("appVersion", 4).apply()

        val followUpNotifier = FollowUpNotifier.getInstance(applicationContext)
        // Throws NullPointerException at once if no notifier is returned, before any alarm is
        // scheduled.
        Objects.requireNonNull(followUpNotifier)
        val calendar = Calendar.getInstance()
        // The start day comes from firstTimeMillis; if that key was never stored, 0 starts the
        // calendar at the epoch, so early alarms fall in the past and are skipped.
        calendar.timeInMillis = ApplicationCustom.prefs.getLong("firstTimeMillis", 0)

        val sharedPreferences =
            followUpNotifier.context.getSharedPreferences("FollowUp", MODE_PRIVATE)
        val simpleDateFormat: DateFormat = SimpleDateFormat("yyyy/M/d", Locale.JAPAN)

        // Offsets accumulate because the calendar is not reset between iterations: with offsets 3
        // and 4, the second alarm falls 7 days after the start day. Each alarm is set for
        // 20:00:00.000 local time.
        for (i in followUpNotifier.dayOffsets.indices) {
            calendar.add(Calendar.DATE, followUpNotifier.dayOffsets[i])
            calendar[Calendar.HOUR_OF_DAY] = 20
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0

            val year = calendar[Calendar.YEAR]
            val month = calendar[Calendar.MONTH]
            val date = calendar[Calendar.DATE]

            // 通知時刻が未来の場合のみアラームを登録する
            if (System.currentTimeMillis() < calendar.timeInMillis) {
                // Request code i links the intent, its PendingIntent and the stored date key to
                // the same offset index.
                val intent = Intent(followUpNotifier.context, NotificationReceiver::class.java)
                intent.putExtra("notificationRequestCode", i)
                intent.putExtra("notificationMessage", followUpNotifier.getMessage(i))
                val pendingIntent =
                    followUpNotifier.createPendingIntent(followUpNotifier.context, i, intent)
                // If no AlarmManager is returned, the loop ends and no later offsets are
                // scheduled.
                val followUpAlarmManager =
                    followUpNotifier.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?
                        ?: break
                // An exact RTC wake-up alarm that is allowed to fire while the device is idle.
                followUpAlarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    pendingIntent
                )

                // Stores the alarm day in the FollowUp prefs as yyyy/M/d text, with no zero
                // padding on month or day, under the key built from notificationRequestCode and i.
                sharedPreferences.edit().putString(PreferenceUtils.buildKey("notificationRequestCode", i), simpleDateFormat.format(calendar.time)).apply()
            }
        }

        val header = findViewById<HeaderWidget>(R.id.data_transfer_finish_header)
        val backButton = header.findViewById<ImageView>(R.id.btn_back)
        // The header's back button uses ActivityClickListener2 with 0, while the finish button
        // below uses ActivityClickListener with 1.
        backButton.setOnClickListener(BackClickListener(this, 0))

        findViewById<Button>(R.id.data_transfer_finish_button).setOnClickListener(
            ActivityClickListener(
                this,
                1
            )
        )
        val mTracker = AnalyticsTracker.getInstance(this.applicationContext)
        mTracker.logEvent("TRANS_DATA_TRANSFER_INPUT_COMPLETION", "")


        // 通信中表示
        val progress = ProgressDialogFragment()
        // Shown before the request starts; the same instance is passed to BrushSyncCallback.
        progress.show(this.supportFragmentManager, dialogTag + "Dialog")

        // 通信実行
        val manager = WebApiManager
        // WebApiManager is a single object, so this assignment replaces whatever listener was set
        // before.
        manager.listener = this
        manager.getBrushManagement(BrushSyncCallback(progress, this))
    }


    /**
     * 次の画面に遷移させるメソッド
     */
    fun goToNextScreen() {
        val nextIntent: Intent

        // A pending user registration takes precedence; otherwise the main screen opens.
        if (PreferenceStore.isUserRegistrationPending(this)) {
            nextIntent = Intent(this, UserRegistrationActivity::class.java)
        } else {
            nextIntent = Intent(this, MainActivity::class.java)
        }

        nextIntent.putExtra("DATA_TRANSFER", true)

        // CLEAR_TASK together with NEW_TASK empties the task first, so the back key cannot return
        // to the transfer screens.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(nextIntent)
    }

    /**
     * システムバックボタンを押下しても画面遷移させない
     */
    override fun onBackPressed() {
        // 何もしない 画面遷移させない
    }

    /**
     * APIキャンセル時の呼び出し
     *
     * @param apiJob
     */
    override fun onCancelApi(apiJob: Job) {
        showApiCancelNotice(apiJob)
    }

    @JvmField
    var brushes: List<Brush>? = null
    @JvmField
    var reminderOffsetsA: ArrayList<Int> = ArrayList(
        listOf(
            29,
            59,
            89,
            119,
            149,
            179,
            209,
            239,
            269,
            299,
            329
        )
    )
    @JvmField
    var reminderOffsetsB: ArrayList<Int> = ArrayList(
        listOf(
            90,
            97,
            104,
            111,
            118,
            125,
            132,
            139,
            146,
            153,
            160
        )
    )

    companion object {

        const val DEFAULT_VALUE = 0
    }
}
