/*
 * Edits the toothbrush notification settings across tabbed fragments and handles the BLE reply
 * when those settings are written. onCreate loads the saved settings, installs a
 * ForwardingListener as the BleManager's secondListener, and builds three tabs for a DT73 or two
 * otherwise. The fragments report each choice through the listener callbacks, which write into
 * notificationSettings. A reply to command "01" closes the waiting dialog and runs a success or
 * failure runnable. A disconnect, or a device found not ready on resume, shows the not-connected
 * dialog, but only while the screen is resumed. onDestroy removes the forwarding listener only if
 * it is still the one installed here.
 */
package jp.zennolor.teeth.doltz.activity

import android.app.Activity
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsTracker
import app.ble.BleListener
import app.ble.BleManager
import app.ble.ForwardingListener
import app.core.CameraDeniedAction
import app.core.DisconnectedRunnable
import app.listeners.DialogBaseActivity
import app.listeners.NotificationCustomizeClickListener
import app.listeners.NotificationCustomizeNavigationListener
import app.listeners.ActivityClickListener
import preference.PreferenceStore
import app.jalvivo.NotificationTabAdapter
import ble.RecordSet
import ble.BleCommandParser
import com.google.android.material.tabs.TabLayout
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import notify.settings.LedMode
import notify.settings.LightMode
import notify.settings.NotificationMode
import notify.settings.NotificationSettingData
import notify.settings.PressureLevel
import notify.settings.PushingThreshold
import ui.notification.NotificationAngleFragment
import ui.notification.NotificationMethodFragment
import ui.notification.NotificationMoveFragment

class NotificationCustomizeActivity : DialogBaseActivity(), NotificationMethodFragment.NotificationSettingListener,
    NotificationAngleFragment.AngleListener,
    NotificationMoveFragment.MoveListener,
    BleListener {

    companion object {
        const val DEFAULT_FLAG = 0
    }

    lateinit var viewPager: ViewPager
    lateinit var transmissionButton: Button
    /**
     * Built once in onStart and dismissed in onStop; it is kept across start/stop cycles rather
     * than rebuilt.
     */
    var loadingDialog2: AlertDialog? = null
    @JvmField
    var confirmDialog: AlertDialog? = null
    @JvmField
    var waitingDialog: AlertDialog? = null
    @JvmField
    var deviceManager: BleManager? = null
    /**
     * onDataWritten handles a reply only while this is true and clears it first, so a second
     * matching reply is ignored until something sets it again.
     */
    @JvmField
    var waitingForResponse:Boolean = false
    /**
     * Set false in onPause and true in onResume; onWriteFinished checks it so the not-connected
     * dialog is not shown while the screen is in the background.
     */
    @JvmField
    var resumed:Boolean = true
    /**
     * Checked in onResume: when true, the screen either restarts the flow at the lecture
     * introduction or returns RESULT_OK and closes.
     */
    @JvmField
    var finishOnResume = false
    /**
     * Read when the activity object is constructed, with a default of true when the key is absent,
     * so ApplicationCustom.prefs must already be available then.
     */
    @JvmField
    val firstRun = ApplicationCustom.prefs.getBoolean("firstrun", true)
    val tag = NotificationCustomizeActivity::class.simpleName
    /**
     * Replaced in onCreate by the stored settings; the fragment callbacks below then write each
     * field as the user changes it.
     */
    @JvmField
    var notificationSettings = NotificationSettingData()

    /**
     * Kept so onDestroy can tell whether the manager's secondListener is still this screen's
     * listener.
     */
    private var forwardingListener: ForwardingListener? = null


    override fun onMoveChanged(mode: LightMode) {
        notificationSettings.moveMode = mode
        mode.name
    }

    /**
     * Any mode other than NONE is also saved as pushingSaveMode, so switching to NONE keeps the
     * last active mode. For example, choosing a mode X and then NONE leaves pushingMode = NONE and
     * pushingSaveMode = X, and "pushSwitch" becomes false.
     */
    override fun onModeChanged(mode: NotificationMode) {
        notificationSettings.pushingMode = mode
        if(mode != NotificationMode.NONE){
            notificationSettings.pushingSaveMode = mode
            ApplicationCustom.prefs.edit().putBoolean("pushSwitch", true).apply()
        } else if(mode == NotificationMode.NONE){
            ApplicationCustom.prefs.edit().putBoolean("pushSwitch", false).apply()
        }
        mode.name
    }

    /**
     * Acts only when the key is "01", the command value taken from the data with
     * BleCommandParser.hexAt(4, data) is also "01", and a reply is awaited. payloadSeven from the
     * parsed record then chooses CameraDeniedAction code 9 or DisconnectedRunnable code 11, posted
     * to the UI thread. The waiting dialog is dismissed on the calling thread before that runnable
     * is posted.
     */
    override fun onDataWritten(key: String, data: ByteArray) {
        val parser = RecordSet()
        val command = BleCommandParser.hexAt(4, data)
        if ("01" == key && key == command && this.waitingForResponse) {
            this.waitingForResponse = false
            val succeeded = parser.parseRecord(data).payloadSeven
            val dialog = this.waitingDialog
            if (dialog != null && dialog.isShowing) {
                dialog.dismiss()
            }
            runOnUiThread(if (succeeded) CameraDeniedAction(
                this,
                9
            ) else DisconnectedRunnable(this, 11))
        }
    }

    override fun onThresholdChanged(threshold: PushingThreshold) {
        notificationSettings.pushingThreshold = threshold
        threshold.name
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_customize_setting)
        // The forwarding listener is installed only when getInstance returns a manager; with null,
        // no BLE callbacks reach this screen.
        deviceManager = BleManager.getInstance(applicationContext)
        with(deviceManager) {
            if (this != null) {
                val listener = ForwardingListener(this@NotificationCustomizeActivity)
                forwardingListener = listener
                secondListener = listener
            }
        }
        viewPager = findViewById<ViewPager>(R.id.notification_pager)
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        tabs.setupWithViewPager(viewPager)
        notificationSettings = PreferenceStore.loadNotificationSettings(this)
        // A DT73 gets three tabs with the move fragment in the middle; every other model gets only
        // the method and angle tabs. The move fragment receives the settings in its arguments
        // under "notificationMethodArgKey", and the other two get them through their factories.
        val adapter: NotificationTabAdapter = if (BleManager.connectionState== BleManager.DeviceModel.DT73) {
            val args = Bundle()
            args.putParcelable("notificationMethodArgKey", notificationSettings)
            val fragment1: NotificationMoveFragment = NotificationMoveFragment().apply {
                arguments = args
            }
            val fragments: List<Fragment> = listOf(
                NotificationMethodFragment.factory.create(notificationSettings),
                fragment1,
                NotificationAngleFragment.factory.newInstance(notificationSettings)
            )
            NotificationTabAdapter(supportFragmentManager, this, fragments)
        } else {
            val fragments: List<Fragment> = listOf(
                NotificationMethodFragment.factory.create(notificationSettings),
                NotificationAngleFragment.factory.newInstance(notificationSettings)
            )
            NotificationTabAdapter(supportFragmentManager, this, fragments)
        }
        viewPager.adapter = adapter
        // The pager always opens on the first tab, the notification method.
        viewPager.currentItem = 0
        val header = findViewById<HeaderWidget>(R.id.initialize_question_header)
        val backButton = header.findViewById<ImageView>(R.id.btn_back)
        backButton.setOnClickListener(
            NotificationCustomizeClickListener(
                this,
                DEFAULT_FLAG
            )
        )
        transmissionButton = findViewById<Button>(R.id.btnTransmission)
        transmissionButton.setOnClickListener(ActivityClickListener(this, 8))
        // This is the same header and back arrow as above, so this call replaces the identical
        // listener set a few lines earlier.
        val bluetoothHeader = findViewById<HeaderWidget>(R.id.initialize_question_header)
        val bluetoothBackButton = bluetoothHeader.findViewById<ImageView>(R.id.btn_back);
        bluetoothBackButton.setOnClickListener(NotificationCustomizeClickListener(this, DEFAULT_FLAG));
        AnalyticsTracker.getInstance(applicationContext).logEvent("TRANS_NOTICE_CUSTOM","")
    }

    override fun onAngleChanged(angle: LedMode) {
        notificationSettings.angleMode = angle
        angle.name
    }

    /**
     * The pressure level is stored as angleThreshold, not as pushingThreshold.
     */
    override fun onSensitivityChanged(level: PressureLevel) {
        notificationSettings.angleThreshold = level
        level.name
    }


    /**
     * These BleListener callbacks are needed by the interface but are ignored on this screen.
     */
    override fun onScanResult(result: ScanResult) {
    }

    override fun onDataReceived(key: String, data: ByteArray) {
    }

    override fun onReady() {
    }

    override fun onError2(code: Int) {
    }

    override fun onConnected(device: BluetoothDevice) {
    }

    /**
     * A disconnect is treated like a finished write: the waiting dialog closes, and the
     * not-connected dialog appears if the screen is in front.
     */
    override fun onDisconnected(device: BluetoothDevice) {
        onWriteFinished()
    }

    override fun onScanStopped() {
    }

    /**
     * Always closes the waiting dialog, but shows the not-connected dialog only while resumed.
     * When paused, onResume later re-checks readiness and calls this again.
     */
    fun onWriteFinished() {
        if (waitingDialog != null && waitingDialog!!.isShowing()) {
            waitingDialog?.dismiss()
        }

        if (!resumed) {
            return
        }
            showNotConnectedDialog(NotificationCustomizeNavigationListener(this, DEFAULT_FLAG))
    }

    override fun onBackPressed() {
        finish()
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // This must come before the readiness check below, or onWriteFinished would return early
        // and show no dialog.
        resumed = true
        with(deviceManager) {
            if (this != null) {
                // Uses the non-short-circuit or, so both conditions are evaluated. If either the
                // manager is not ready or ToothbrushSyncActivity.readyToProcess is false, the
                // not-connected dialog is shown.
                if (!isReady() or !ToothbrushSyncActivity.readyToProcess) {
                    onWriteFinished()
                }
            }
        }
        if (finishOnResume) {
            if (waitingDialog != null && waitingDialog!!.isShowing()) {
                waitingDialog?.dismiss()
            }
            // On first run the task is cleared and restarted at the lecture introduction.
            // Otherwise RESULT_OK is returned to the caller and the screen closes.
            if (firstRun) {
                val intent = Intent(this, MainLectureIntroductionActivity::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                startActivity(intent)
            } else {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Creates the dialog only when none exists yet, with the BLE write message as its text.
        if (loadingDialog2==null) {
            val builder = AlertDialog.Builder(this)
            val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_loading, null)
            val messageView = dialog.findViewById<TextView>(R.id.progressBar)
            messageView.setText(R.string.labelBleWriteMessage)
            builder.setView(dialog)
            loadingDialog2 = builder.create()
        }
    }

    override fun onStop() {
        super.onStop()
        if (loadingDialog2 != null && loadingDialog2!!.isShowing()) {
            loadingDialog2?.dismiss()
        }
    }

    override fun onDestroy() {
        with(deviceManager) {
            // The identity check keeps this screen from clearing a secondListener that another
            // screen has installed since.
            if (this != null && forwardingListener != null && secondListener === forwardingListener) {
                secondListener = null
            }
        }
        forwardingListener = null
        super.onDestroy()
    }
}
