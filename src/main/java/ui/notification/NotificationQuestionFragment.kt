/*
 * Lists the timed notifications from the shared MainActivity.notificationStore and, when the store
 * returns a pending item, shows an invitation dialog for it. All the work happens in onCreateView.
 * The list adapter and tab caption are set first. The pending item is then marked read and the
 * store committed before the dialog is shown, and an analytics event is logged each time the view
 * is created.
 */
package ui.notification

import app.jalvivo.QuestionNotificationCardAdapter
import app.jalvivo.QuestionnaireClickListener
import analytics.AnalyticsTracker
import android.content.Context
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.panasonic.oraldoltz.R
import app.brushing.NotificationItem
import app.brushing.NotificationStore
import jp.zennolor.teeth.doltz.activity.MainActivity
import app.listeners.ActivityClickListener2

class NotificationQuestionFragment : Fragment() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private var listView: ListView? = null
    private var tabTextView: TextView? = null
    /**
     * Holds the invitation dialog once it is built, and stays null when no pending item existed.
     */
    @JvmField
    var dialog: AlertDialog? = null
    /**
     * Filled from getContext() in onCreateView and passed to the adapter, the dialog theme and the
     * tracker. It is null until the view is first created.
     */
    @JvmField
    var context: Context? = null

    private val notificationList = ArrayList<NotificationItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_question_notification_method, container, false)

        context = getContext()
        listView = view.findViewById(R.id.listView)
        tabTextView = view.findViewById(R.id.qesTabTextView)

        // 通知リストの情報をitemIdsに格納
        val itemIds = MainActivity.notificationStore.getTimed()
        val notificationStore: NotificationStore = MainActivity.notificationStore
        // The cast requires getTimed to return an ArrayList; any other list type throws
        // ClassCastException here.
        val messages = QuestionNotificationCardAdapter(
            context,
            notificationStore,
            itemIds as ArrayList<NotificationItem>,
            activity)
        listView?.adapter = messages
        // An empty list switches the tab caption to the no-message text.
        if (messages.count == 0) {
            tabTextView?.setText(R.string.notificationQesTabNoMessage)
        } else {
            tabTextView?.setText(R.string.notificationQesTabText)
        }
        tabTextView?.invalidate()

        // ダイアログ
        val first = MainActivity.notificationStore.nextPending()
        if (first != null) {
            val dialogView = layoutInflater.inflate(R.layout.invitation_question_dialog, null)
            val title = dialogView.findViewById<TextView>(R.id.question_name)
            title.text = first.title
            val start = dialogView.findViewById<Button>(R.id.btn_positive)
            // Start is enabled only when the store's isBetween accepts the item's start and end
            // dates. This is checked once when the view is created and not again while the dialog
            // is open.
            start.isEnabled = MainActivity.notificationStore.isBetween(first.getStartDate(), first.getEndDate())
            val later = dialogView.findViewById<Button>(R.id.btn_negative)

            val requiredTime = dialogView.findViewById<TextView>(R.id.notification_requiredTime)
            requiredTime.text = "：${first.requiredTime}分"

            val point = dialogView.findViewById<TextView>(R.id.notification_point)
            point.text = "：${first.point}pt"

            // 表示済みにして保存
            first.read = true
            val store = MainActivity.notificationStore
            // writeLocked is cleared just before commit. The badge count is then refreshed so it
            // reflects the item now marked read.
            store.writeLocked = false
            store.commit()
            MainActivity.notificationStore.updateBadgeCount()
            val cth = ContextThemeWrapper(context, R.style.AlertDialogCustom)
            val builder = AlertDialog.Builder(cth)
            builder.setView(dialogView)
            // Because the dialog is not cancelable, a back press or a touch outside it does not
            // dismiss it.
            builder.setCancelable(false)
            dialog = builder.create()
            start.setOnClickListener(QuestionnaireClickListener(this, first, 2))
            later.setOnClickListener(ActivityClickListener2(this, 11))
            dialog?.show()
        }

        // トラッキング
        val st = AnalyticsTracker.getInstance(context)
        // Logged with an empty value on every onCreateView, including each time the fragment's
        // view is recreated.
        st.logEvent("TRANS_YOUR_MESSAGE_QUESTIONNAIRE", "")

        return view
    }
}
