/*
 * Shows and edits the move-notification settings: a switch that sets the move LED mode to LIGHT or
 * NONE, with a matching image, and a master switch whose state is stored in shared preferences as
 * 1 or 0. The move state is read from a NotificationSettingData parcel in the arguments. Each
 * change of the move switch is reported to the host through MoveListener, which is held only
 * between onAttach and onDetach.
 */
package ui.notification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.controller.ApplicationCustom
import notify.settings.LightMode
import notify.settings.NotificationSettingData

class NotificationMoveFragment: Fragment(),
    CompoundButton.OnCheckedChangeListener{
    private var moveImage: ImageView? = null
    private var moveSwitch: Switch? = null
    private var allMovesSwitch: Switch? = null
    companion object {
        val factory = MoveFactory()
    }

    class MoveFactory {

    }
    interface MoveListener {
        fun onMoveChanged(mode: LightMode)
    }

    /**
     * Set only when the host context implements MoveListener; otherwise move changes update the
     * image but are reported to no one.
     */
    private var listener: MoveListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification_move, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        moveImage = view.findViewById(R.id.notificationMove1Image)
        val messag1 = view.findViewById<TextView>(R.id.notificationMove1Message)
        moveSwitch = view.findViewById(R.id.switchMoveNotification)
        // The listener is attached before the state is restored below, so restoring a value that
        // differs from the switch's current one also calls onMoveChanged.
        moveSwitch?.setOnCheckedChangeListener(this)

        // The on/off state of all move notifications is kept in preferences as 1 or 0
        allMovesSwitch = view.findViewById(R.id.switchMoveAllNotification)
        allMovesSwitch?.setOnCheckedChangeListener(this)
        // A missing key reads as 1, so the master switch starts on; any stored value other than 1
        // shows it off.
        if(1 == ApplicationCustom.prefs.getInt("notificationSettingMove",1)){
            allMovesSwitch?.isChecked = true
        } else {
            allMovesSwitch?.isChecked = false
        }
        // Read under notificationMethodArgKey; when that argument is absent, the switch and image
        // keep their layout values.
        val data = arguments?.getParcelable<NotificationSettingData>("notificationMethodArgKey")
        if (data != null) {
            when (data.moveMode) {
                LightMode.LIGHT -> {
                    moveImage?.setImageResource(R.drawable.illust_notif_move)
                    moveSwitch?.isChecked = true
                }
                LightMode.NONE -> {
                    moveImage?.setImageResource(R.drawable.illust_notif_none)
                    moveSwitch?.isChecked = false
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MoveListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when(buttonView?.id){
            // The master switch only persists its state; it notifies no listener.
            R.id.switchMoveAllNotification ->{
                if(isChecked){
                    ApplicationCustom.prefs.edit().putInt("notificationSettingMove",1).apply()
                } else {
                    ApplicationCustom.prefs.edit().putInt("notificationSettingMove",0).apply()
                }
            }
            R.id.switchMoveNotification -> {
                if (isChecked) {
                    moveImage?.setImageResource(R.drawable.illust_notif_move)
                    // Setting the value the switch already has does not fire this callback again,
                    // so there is no loop.
                    moveSwitch?.isChecked = true
                    listener?.onMoveChanged(LightMode.LIGHT)
                } else {
                    moveImage?.setImageResource(R.drawable.illust_notif_none)
                    moveSwitch?.isChecked = false
                    listener?.onMoveChanged(LightMode.NONE)
                }
            }
        }

    }
}
