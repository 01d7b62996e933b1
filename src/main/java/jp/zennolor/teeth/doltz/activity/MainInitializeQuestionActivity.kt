/*
 * Shows the question-description screen, hands the header back arrow and the next button to shared
 * click listeners built from this activity and a numeric code, and logs an analytics event once
 * the screen is created.
 */
package jp.zennolor.teeth.doltz.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import analytics.AnalyticsTracker
import app.listeners.ActivityClickListener
import app.listeners.ActivityClickListener2
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget

class MainInitializeQuestionActivity : AppCompatActivity() {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    /**
     * A system back press only closes this screen; it does not go through the header back arrow's
     * listener.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initialize_question_description)
        val initialHeader = findViewById<HeaderWidget>(R.id.initialize_question_header)
        val backButton = initialHeader.findViewById<ImageView>(R.id.btn_back)
        backButton.setOnClickListener(ActivityClickListener2(this, 5))
        val initialSettingNext = findViewById<Button>(R.id.initial_setting_next)
        initialSettingNext.setOnClickListener(ActivityClickListener(this, 6))
        // Logged on every onCreate, so the event fires again when the activity is recreated, for
        // example after a rotation.
        AnalyticsTracker.getInstance(applicationContext).logEvent("TRANS_USER_INSTRATION_MONSHIN_START", "")
    }
}
