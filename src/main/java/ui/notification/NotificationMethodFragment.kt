/*
 * Shows and edits two notification settings: a push mode chosen with three push1 checkboxes under
 * an on/off switch, and a threshold chosen with three push2 checkboxes. The starting state comes
 * from a NotificationSettingData parcel that create stores in the arguments. User changes are
 * reported to the host context if it implements NotificationSettingListener. The fragment itself
 * writes only the separate all-notifications flag to preferences. The show* helpers only repaint
 * views, while onClick and onCheckedChanged also update savedMode and notify the listener, so
 * switching push off and on again can restore the last chosen mode.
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
import notify.settings.NotificationMode
import notify.settings.NotificationSettingData
import notify.settings.PushingThreshold

/**
 * Serves as the click listener for all six checkboxes and the checked-change listener for both
 * switches, and dispatches on the view id.
 */
class NotificationMethodFragment : Fragment(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private var pushSwitch: Switch? = null
    private var push1Image: ImageView? = null
    private var push2Image: ImageView? = null
    private var push1Message: TextView? = null
    private var push2Message: TextView? = null
    private var push1Button1: CheckBox? = null
    private var push1Button2: CheckBox? = null
    private var push1Button3: CheckBox? = null
    private var push2Button1: CheckBox? = null
    private var push2Button2: CheckBox? = null
    private var push2Button3: CheckBox? = null

    /**
     * Set only in onAttach when the host context implements the interface, and cleared in
     * onDetach. While it is null, changes still repaint the views but are not reported.
     */
    private var listener: NotificationSettingListener? = null
    private var pushAllSwitch: Switch? = null
    /**
     * Holds the last mode picked by the user or the parcel's pushingSaveMode, and is null when no
     * arguments were given. onCheckedChanged reads it when push turns on, and showNotificationOff
     * reads it to keep the greyed-out selection visible.
     */
    private var savedMode: NotificationMode? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        push1Image = view.findViewById(R.id.notificationPush1Image)
        push2Image = view.findViewById(R.id.notificationPush2Image)
        push1Message = view.findViewById(R.id.notificationPush1Message)
        push2Message = view.findViewById(R.id.notificationPush2Message)
        push1Button1 = view.findViewById(R.id.notificationPush1Button1)
        push1Button2 = view.findViewById(R.id.notificationPush1Button2)
        push1Button3 = view.findViewById(R.id.notificationPush1Button3)

        push1Button1?.setOnClickListener(this)
        push1Button2?.setOnClickListener(this)
        push1Button3?.setOnClickListener(this)

        pushSwitch = view.findViewById(R.id.switchPushNotification)
        // The switch listeners are attached before the starting state is applied, so the
        // programmatic isChecked changes below also fire onCheckedChanged.
        pushSwitch?.setOnCheckedChangeListener(this)
        push2Button1 = view.findViewById(R.id.notificationPush2Button1)
        push2Button2 = view.findViewById(R.id.notificationPush2Button2)
        push2Button3 = view.findViewById(R.id.notificationPush2Button3)

        push2Button1?.setOnClickListener(this)
        push2Button2?.setOnClickListener(this)
        push2Button3?.setOnClickListener(this)

        pushAllSwitch = view.findViewById(R.id.switchPushAllNotification)
        pushAllSwitch?.setOnCheckedChangeListener(this)

        val prefs = ApplicationCustom.prefs
        // A missing key defaults to 1, so the all-notifications switch starts on when nothing has
        // been stored yet.
        val notificationValue = prefs.getInt("notificationSettingPress", 1)

        if (1 == notificationValue) {
            pushAllSwitch?.isChecked = true
        } else {
            pushAllSwitch?.isChecked = false
        }

        val data = arguments?.getParcelable<NotificationSettingData>(ARG_KEY)
        // This must be assigned before the mode is shown. showLight and its siblings turn
        // pushSwitch on, which fires onCheckedChanged, and that handler restores and reports
        // savedMode.
        savedMode = data?.pushingSaveMode

        data?.let {
            when (it.pushingMode) {
                NotificationMode.LIGHT -> showLight()
                NotificationMode.LIGHT_AND_SOUND -> showLightAndSound()
                // NONE leaves the switch in its unchecked state, so no checked-change callback
                // runs, and the mode checkboxes are disabled.
                NotificationMode.NONE -> showNotificationOff()
                NotificationMode.LIGHT_AND_VIBRATION -> showLightAndVibration()
            }
        }

        data?.let {
            // The mapping is inverted: a LOW threshold shows the high-sensitivity state
            // (push2Button3), and HIGH shows low sensitivity (push2Button1). onClick reports the
            // same inverted values, so a value read here comes back unchanged when its box is
            // tapped.
            when (it.pushingThreshold) {
                PushingThreshold.LOW -> showSenseHigh()
                PushingThreshold.NORMAL -> showSenseNormal()
                PushingThreshold.HIGH -> showSenseLow()
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null) {
            when (buttonView.id) {
                // Turning push on enables the three mode checkboxes and, if arguments exist,
                // restores and reports savedMode. Turning it off disables them and reports NONE.
                R.id.switchPushNotification -> {
                    if (isChecked) {
                        push1Button1?.isEnabled = true
                        push1Button2?.isEnabled = true
                        push1Button3?.isEnabled = true

                        // The parcel is only checked for presence here; the mode to restore comes
                        // from savedMode, not from the parcel.
                        val data = arguments?.getParcelable<NotificationSettingData>(ARG_KEY)
                        if (data != null) {
                            // savedMode is the mode to restore when push is turned back on.
                            // For NONE or any other value, the buttons are enabled but nothing is
                            // selected or reported.
                            when (savedMode) {
                                NotificationMode.LIGHT -> {
                                    showLight()
                                    listener?.onModeChanged(NotificationMode.LIGHT)
                                }
                                NotificationMode.LIGHT_AND_SOUND -> {
                                    showLightAndSound()
                                    listener?.onModeChanged(NotificationMode.LIGHT_AND_SOUND)
                                }
                                NotificationMode.LIGHT_AND_VIBRATION -> {
                                    showLightAndVibration()
                                    listener?.onModeChanged(NotificationMode.LIGHT_AND_VIBRATION)
                                }
                                else -> {}
                            }
                        }
                    } else {
                        // showNotificationOff sets pushSwitch to false again, but the switch is
                        // already off, so the handler is not re-entered.
                        showNotificationOff()
                        listener?.onModeChanged(NotificationMode.NONE)
                    }
                }

                R.id.switchPushAllNotification -> {
                    if (isChecked) {
                        // Only this switch writes the flag, as 1 for on and 0 for off, which
                        // matches the read in onViewCreated.
                        ApplicationCustom.prefs.edit().putInt("notificationSettingPress", 1).apply()
                    } else {
                        ApplicationCustom.prefs.edit().putInt("notificationSettingPress", 0).apply()
                    }
                }
            }
        }
    }

    /**
     * Greys out the mode section without losing the choice. The image first becomes the none
     * illustration. If savedMode is one of the three modes, the disabled variant of that mode's
     * image replaces it and that mode's checkbox stays checked. push1Message is left unchanged.
     * Example: savedMode LIGHT gives the angle_l_disable image with only push1Button2 checked.
     */
    private fun showNotificationOff() {
        push1Image?.setImageResource(R.drawable.illust_notif_none)
        // If the switch was on, this fires onCheckedChanged(false), which calls this method again
        // and reports NONE.
        pushSwitch?.isChecked = false
        push1Button1?.isEnabled = false
        push1Button2?.isEnabled = false
        push1Button3?.isEnabled = false


        val data = arguments?.getParcelable<NotificationSettingData>(ARG_KEY)
        if (data != null) {
            when (savedMode) {
                NotificationMode.LIGHT -> {
                    push1Image?.setImageResource(R.drawable.illust_notif_angle_l_disable)
                    push1Button1?.isChecked = false
                    push1Button2?.isChecked = true
                    push1Button3?.isChecked = false
                }
                NotificationMode.LIGHT_AND_SOUND -> {
                    push1Image?.setImageResource(R.drawable.illust_notif_push_lns_disable)
                    push1Button1?.isChecked = false
                    push1Button2?.isChecked = false
                    push1Button3?.isChecked = true
                }
                NotificationMode.LIGHT_AND_VIBRATION -> {
                    push1Image?.setImageResource(R.drawable.illust_notif_push_lnb_disable)
                    push1Button1?.isChecked = true
                    push1Button2?.isChecked = false
                    push1Button3?.isChecked = false
                }
                else -> {}
            }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A host that does not implement the interface is accepted without error, and listener
        // then stays null.
        if (context is NotificationSettingListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_notification_method, container, false)

    /**
     * Each of the three mode helpers sets the image and message, checks exactly one push1 box
     * (Button1 light and vibration, Button2 light, Button3 light and sound) and forces pushSwitch
     * on.
     */
    private fun showLightAndVibration() {
        push1Image?.setImageResource(R.drawable.illust_notif_push_lnb)
        push1Message?.setText(R.string.text_notif_push_lnb)
        push1Button1?.isChecked = true
        push1Button2?.isChecked = false
        push1Button3?.isChecked = false
        // If the switch was off, this fires onCheckedChanged(true), which shows and reports
        // savedMode again.
        pushSwitch?.isChecked = true
    }
    private fun showLight() {
        push1Image?.setImageResource(R.drawable.illust_notif_push_l)
        push1Message?.setText(R.string.text_notif_push_l)
        push1Button1?.isChecked = false
        push1Button2?.isChecked = true
        push1Button3?.isChecked = false
        pushSwitch?.isChecked = true
    }
    private fun showLightAndSound() {
        push1Image?.setImageResource(R.drawable.illust_notif_push_lns)
        push1Message?.setText(R.string.text_notif_push_lns)
        push1Button1?.isChecked = false
        push1Button2?.isChecked = false
        push1Button3?.isChecked = true
        pushSwitch?.isChecked = true
    }

    /**
     * A mode click records savedMode first, so a later off/on of the switch restores this choice,
     * and then repaints and reports. Threshold clicks only repaint and report; no field keeps the
     * threshold.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.notificationPush1Button1 -> {
                savedMode = NotificationMode.LIGHT_AND_VIBRATION
                showLightAndVibration()
                listener?.onModeChanged(NotificationMode.LIGHT_AND_VIBRATION)
            }
            R.id.notificationPush1Button2 -> {
                savedMode = NotificationMode.LIGHT
                showLight()
                listener?.onModeChanged(NotificationMode.LIGHT)
            }
            R.id.notificationPush1Button3 -> {
                savedMode = NotificationMode.LIGHT_AND_SOUND
                showLightAndSound()
                listener?.onModeChanged(NotificationMode.LIGHT_AND_SOUND)
            }
            R.id.notificationPush2Button1 -> {
                showSenseLow()
                // Example: tapping push2Button1 shows the low-sensitivity image and reports HIGH.
                listener?.onThresholdChanged(PushingThreshold.HIGH)
            }
            R.id.notificationPush2Button2 -> {
                showSenseNormal()
                listener?.onThresholdChanged(PushingThreshold.NORMAL)
            }
            R.id.notificationPush2Button3 -> {
                showSenseHigh()
                listener?.onThresholdChanged(PushingThreshold.LOW)
            }
        }
    }

    /**
     * Each sense helper checks exactly one push2 box and sets the image and message. These helpers
     * never touch the switches or the listener.
     */
    private fun showSenseLow() {
        push2Image?.setImageResource(R.drawable.illust_sense_push_low)
        push2Message?.setText(R.string.text_sense_push_low)
        push2Button1?.isChecked = true
        push2Button2?.isChecked = false
        push2Button3?.isChecked = false
    }
    private fun showSenseNormal() {
        push2Image?.setImageResource(R.drawable.illust_sense_push_normal)
        push2Message?.setText(R.string.text_sense_push_normal)
        push2Button1?.isChecked = false
        push2Button2?.isChecked = true
        push2Button3?.isChecked = false
    }
    private fun showSenseHigh() {
        push2Image?.setImageResource(R.drawable.illust_sense_push_high)
        push2Message?.setText(R.string.text_sense_push_high)
        push2Button1?.isChecked = false
        push2Button2?.isChecked = false
        push2Button3?.isChecked = true
    }

    /**
     * The companion object is named factory, so Java callers reach create through
     * NotificationMethodFragment.factory.
     */
    companion object factory {
        private const val ARG_KEY = "notificationMethodArgKey"

        /**
         * Stores data in the arguments under ARG_KEY, where onViewCreated, onCheckedChanged and
         * showNotificationOff read it back. A fragment built without create sees null and shows no
         * starting mode or threshold.
         */
        fun create(data: NotificationSettingData): NotificationMethodFragment {

            val fragment = NotificationMethodFragment()

            val args = Bundle().apply {
                putParcelable(ARG_KEY, data)
            }

            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Implemented by the host context. onModeChanged receives NONE when push is switched off.
     */
    interface NotificationSettingListener {
        fun onModeChanged(mode: NotificationMode)
        fun onThresholdChanged(threshold: PushingThreshold)
    }
}
