/*
 * Shows the user-registration description, or forwards straight to the next setup screen when
 * started with the "next" extra set to 1. In that forwarding case the connected model picks the
 * target: DT72 or DT73 go to the easy device setting screen and every other state goes to the
 * lecture introduction. The header and buttons are then wired to shared click listeners chosen by
 * numeric codes, and the app version adjusts the next button and the data transfer button. A back
 * press always leads to the BLE device selection screen.
 */
package jp.zennolor.teeth.doltz.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import analytics.AnalyticsTracker
import app.ble.BleManager
import app.input.AppVersions
import app.listeners.ActivityClickListener
import app.listeners.ActivityClickListener2
import app.listeners.ActivityNavigationClickListener
import app.listeners.MultiActionClickListener
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget

class MainUserRegistrationActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * Both buttons are assigned in onCreate, so they must not be read before it runs.
     */
    lateinit var nextButton: Button
    lateinit var dataTransferButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_registration_description)
        AnalyticsTracker.getInstance(applicationContext).logEvent("TRANS_USER_INSTRATION_START", "")
        // The flag defaults to 0 when the extra is missing, so only an explicit 1 triggers
        // forwarding.
        val nextPageFlag = intent.getIntExtra("next", DEFAULT_FLAG)
        if (nextPageFlag == 1) {
            val connectedDevice = BleManager.connectionState
            if(connectedDevice!=BleManager.DeviceModel.DT72 && connectedDevice!=BleManager.DeviceModel.DT73) {
                val intent = Intent(this, MainLectureIntroductionActivity::class.java)
                startActivity(intent)
            } else {
                val intent = Intent(this, DeviceEasySetting1Activity::class.java)
                startActivity(intent)
            }
            // finish() does not stop onCreate, so the layout, listeners and analytics setup below
            // still run before the screen closes.
            finish()
        }
        val userRegisterHeader = findViewById<HeaderWidget>(R.id.initialize_question_header)
        val backButton = userRegisterHeader.findViewById<ImageView>(R.id.btn_back)
        backButton.setOnClickListener(MultiActionClickListener(this, 3))
        nextButton = findViewById<Button>(R.id.user_register_next)
        nextButton.setOnClickListener(ActivityNavigationClickListener(this, 3))
        dataTransferButton = findViewById<Button>(R.id.data_move)
        dataTransferButton.setOnClickListener(ActivityClickListener2(this, 6))
        // Only version 0 changes the next button label and makes the data transfer button visible;
        // every other version keeps the layout's defaults.
        if(AppVersions.getAppVersion()== 0){
            nextButton.setText(R.string.userRegistrationButton1)
            dataTransferButton.setVisibility(View.VISIBLE)
        } else if(AppVersions.getAppVersion() >= 2) {
            if(AppVersions.getAppVersion() >= 3) {
                // value is read but not used
                AppVersions.getAppVersion()
            }
        }
        // This is the same header and back arrow found above, and a View holds one click listener,
        // so this call replaces the MultiActionClickListener with ActivityClickListener code 7.
        val bluetoothHeader = findViewById<HeaderWidget>(R.id.initialize_question_header);
        val bluetoothBackButton = bluetoothHeader.findViewById<ImageView>(R.id.btn_back);
        bluetoothBackButton.setOnClickListener(ActivityClickListener(this, 7));
    }

    /**
     * Starts device selection and closes this screen, so back does not return here.
     */
    fun goToBleDeviceSelect() {
        val intent = Intent(this, BleDeviceSelectActivity::class.java)
        startActivity(intent)
        finish()
    }

    override fun onBackPressed() {
        goToBleDeviceSelect()
    }
}
