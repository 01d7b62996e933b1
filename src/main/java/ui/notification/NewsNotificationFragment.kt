/*
 * Builds a list screen of notifications. Each time its view is created, it logs an analytics event
 * and takes the displayable items from the notification store held on MainActivity. It hands both
 * the store and those items to a card adapter for the ListView. The empty-list message keeps its
 * layout visibility unless the adapter reports at least one item.
 */
package ui.notification

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import analytics.AnalyticsTracker
import app.brushing.NotificationItem
import app.jalvivo.NewsNotificationCardAdapter
import androidx.fragment.app.Fragment
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.MainActivity
import java.util.ArrayList

class NewsNotificationFragment: Fragment() {
    private var notificationList: ListView? = null
    private var tabMessage: TextView? = null
    private var context: Context? = null

    init {
        ArrayList<Any>()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_news_notification_method, container, false)
        context = getContext()
        AnalyticsTracker.getInstance(context).logEvent("TRANS_YOUR_MESSAGE_NOTICE", "")

        notificationList = view.findViewById(R.id.listView)
        tabMessage = view.findViewById(R.id.msgTabTextView)

        // The result is cast to ArrayList for the adapter, so getDisplayable must return that
        // concrete type or the cast throws.
        val nl: List<NotificationItem> = MainActivity.notificationStore.getDisplayable()
        notificationList?.adapter =  NewsNotificationCardAdapter(context, MainActivity.notificationStore, nl as ArrayList<NotificationItem>)
        // The empty-list message is hidden when the list has messages.
        if((notificationList?.adapter?.count ?: 0) != 0) {
            tabMessage?.visibility = View.INVISIBLE
        }

        return view
    }
}
