/*
 * Shows and edits the angle-notification settings: a switch that sets the angle LED mode to LIGHT
 * or NONE, three check boxes that act as a single choice of pressure level, and a master switch
 * for all angle notifications. Starting values come from a NotificationSettingData parcel that
 * AngleFactory puts in the arguments, and from shared preferences. Each user change redraws the
 * matching image and text and is reported to the host context through AngleListener. The master
 * switch is the exception: it only writes its 1 or 0 to preferences. The listener is held only
 * between onAttach and onDetach.
 */
package ui.notification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import notify.settings.LedMode
import notify.settings.NotificationSettingData
import notify.settings.PressureLevel

class NotificationAngleFragment: Fragment(),
    View.OnClickListener, CompoundButton.OnCheckedChangeListener{
    private var sensitivityImage: ImageView? = null
    private var angleImage: ImageView? = null
    private var sensitivityMessage: TextView? = null
    private var angleSwitch: Switch? = null
    private var lowCheckBox: CheckBox? = null
    private var normalCheckBox: CheckBox? = null
    private var highCheckBox: CheckBox? = null
    private var allAnglesSwitch: Switch? = null
    companion object {
        /**
         * Shared factory whose newInstance stores the parcel under the same key that onViewCreated
         * reads back.
         */
        val factory = AngleFactory()
    }

    class AngleFactory {

        fun newInstance(data: NotificationSettingData): NotificationAngleFragment {
            val fragment = NotificationAngleFragment()

            val bundle = Bundle()
            // Without this argument, the screen starts with the layout defaults and the listener
            // never hears the stored values.
            bundle.putParcelable("notificationSensitivityArgKey", data as NotificationSettingData)
            fragment.setArguments(bundle)
            return fragment
        }
    }

    interface AngleListener {
        fun onAngleChanged(mode: LedMode)
        fun onSensitivityChanged(level: PressureLevel)
    }

    /**
     * Set only when the host context implements AngleListener; otherwise changes are shown on
     * screen but reported to no one.
     */
    private var listener: AngleListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_sensitivity, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        sensitivityImage = view.findViewById(R.id.notificationAngle2Image)
        angleImage = view.findViewById(R.id.notificationAngle1Image)

        val message1 = view.findViewById<TextView>(R.id.notificationAngle1Message)
        sensitivityMessage = view.findViewById(R.id.notificationAngle2Message)

        angleSwitch = view.findViewById(R.id.switchAngleNotification)
        // The listener is attached before the checked state is restored below. Restoring a state
        // that differs from the switch's current one therefore also runs onCheckedChanged and
        // notifies the listener.
        angleSwitch?.setOnCheckedChangeListener(this)

        lowCheckBox = view.findViewById(R.id.notificationAngle2Button1)
        normalCheckBox = view.findViewById(R.id.notificationAngle2Button2)
        highCheckBox = view.findViewById(R.id.notificationAngle2Button3)

        lowCheckBox?.setOnClickListener(this)
        normalCheckBox?.setOnClickListener(this)
        highCheckBox?.setOnClickListener(this)


        // The on/off state of all angle notifications is kept in preferences as 1 or 0
        allAnglesSwitch = view.findViewById(R.id.switchAngleAllNotification)
        allAnglesSwitch?.setOnCheckedChangeListener(this)

        // A missing key reads as 1, so the master switch starts on; any stored value other than 1
        // shows it off.
        if(1 == ApplicationCustom.prefs.getInt("notificationSettingSensor",1)){
            allAnglesSwitch?.isChecked = true
        } else {
            allAnglesSwitch?.isChecked = false
        }
        // With no parcel in the arguments, the angle switch, the image and the check boxes keep
        // their layout values.
        val data = arguments?.getParcelable<NotificationSettingData>("notificationSensitivityArgKey")
        if (data != null) {
            when (data.angleMode) {
                LedMode.LIGHT -> {
                    angleImage?.setImageResource(R.drawable.illust_notif_angle_l)
                    angleSwitch?.isChecked = true
                }
                LedMode.NONE -> {
                    angleImage?.setImageResource(R.drawable.illust_notif_none)
                    angleSwitch?.isChecked = false
                }
            }
            // Each level calls the matching show method, which checks one box and clears the other
            // two.
            when (data.angleThreshold) {
                PressureLevel.LOW -> showLowSensitivity()
                PressureLevel.NORMAL -> showNormalSensitivity()
                PressureLevel.HIGH -> showHighSensitivity()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is AngleListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Clicking a box that is already checked still runs the show method and notifies the listener
     * again with the same level. CheckBox unchecks itself before onClick runs, and the show method
     * sets it back to checked.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.notificationAngle2Button1 -> {
                showLowSensitivity()
                listener?.onSensitivityChanged(PressureLevel.LOW)
            }
            R.id.notificationAngle2Button2 -> {
                showNormalSensitivity()
                listener?.onSensitivityChanged(PressureLevel.NORMAL)
            }
            R.id.notificationAngle2Button3 -> {
                showHighSensitivity()
                listener?.onSensitivityChanged(PressureLevel.HIGH)
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id){
            R.id.switchAngleAllNotification -> {
                if(isChecked){
                    ApplicationCustom.prefs.edit().putInt("notificationSettingSensor",1).apply()
                } else {
                    ApplicationCustom.prefs.edit().putInt("notificationSettingSensor",0).apply()
                }
            }

            R.id.switchAngleNotification -> {
                if (isChecked) {
                    angleImage?.setImageResource(R.drawable.illust_notif_angle_l)
                    // Setting isChecked to the value it already has does not fire onCheckedChanged
                    // again, so this line causes no loop.
                    angleSwitch?.isChecked = true
                    listener?.onAngleChanged(LedMode.LIGHT)
                } else {
                    angleImage?.setImageResource(R.drawable.illust_notif_none)
                    angleSwitch?.isChecked = false
                    listener?.onAngleChanged(LedMode.NONE)
                }
            }
        }
    }

    /**
     * All three show methods leave exactly one box checked, so the boxes behave like radio
     * buttons, and the image and message always match that level.
     */
    fun showLowSensitivity() {
        sensitivityImage?.setImageResource(R.drawable.illust_sense_angle_low)
        sensitivityMessage?.setText(R.string.text_sense_angle_low)
        lowCheckBox?.isChecked = true
        normalCheckBox?.isChecked = false
        highCheckBox?.isChecked = false
    }

    fun showNormalSensitivity() {
        sensitivityImage?.setImageResource(R.drawable.illust_sense_angle_normal)
        sensitivityMessage?.setText(R.string.text_sense_angle_normal)
        lowCheckBox?.isChecked = false
        normalCheckBox?.isChecked = true
        highCheckBox?.isChecked = false
    }

    fun showHighSensitivity() {
        sensitivityImage?.setImageResource(R.drawable.illust_sense_angle_high)
        sensitivityMessage?.setText(R.string.text_sense_angle_high)
        lowCheckBox?.isChecked = false
        normalCheckBox?.isChecked = false
        highCheckBox?.isChecked = true
    }
}
