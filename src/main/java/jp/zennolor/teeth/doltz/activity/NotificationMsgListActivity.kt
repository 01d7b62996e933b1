/*
 * Lists messages in two tabs, news first and questions second. The "SCREEN_FLAG" extra chooses the
 * starting tab, and starting on tab 0 sets the NotificationStore's ready flag to false. A page
 * listener refreshes the empty-state text views from the lists in MainActivity.notificationStore
 * as the user swipes or selects a tab, and keeps selectedTab current for onResume.
 */
package jp.zennolor.teeth.doltz.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import analytics.AnalyticsTracker
import app.brushing.NotificationStore
import app.listeners.ActivityNavigationClickListener
import app.listeners.DialogBaseActivity
import app.jalvivo.NotificationMessageTabAdapter
import com.google.android.material.tabs.TabLayout
import com.panasonic.oraldoltz.R
import jp.zennolor.teeth.doltz.activity.view.HeaderWidget
import ui.notification.NewsNotificationFragment
import ui.notification.NotificationQuestionFragment

class NotificationMsgListActivity : DialogBaseActivity() {
    lateinit var viewPager: ViewPager
    /**
     * Looked up again by id on each page event from the activity's whole view tree, so it refers
     * to whichever listView findViewById finds first at that moment.
     */
    var listView: ListView? = null
    lateinit var viewAdapter: NotificationMessageTabAdapter
    /**
     * Starts from the intent extra, is updated in onPageSelected, and onResume reads it to decide
     * whether to refresh the adapter.
     */
    var selectedTab = 0

    companion object {
        const val DEFAULT_FLAG = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_msg_list)
        val initialHeader = findViewById<HeaderWidget>(R.id.notification_header)
        val backButton = initialHeader.findViewById<ImageView>(R.id.btn_back)
        backButton.setOnClickListener(ActivityNavigationClickListener(this, 4))
        viewPager = findViewById<ViewPager>(R.id.notification_pager)
        val tabs = findViewById<TabLayout>(R.id.tab_layout)
        tabs.setupWithViewPager(viewPager)
        val fragments: List<Fragment> = listOf(
            NewsNotificationFragment(), NotificationQuestionFragment()
        )
        viewAdapter = NotificationMessageTabAdapter(supportFragmentManager, this, fragments)
        val extras = intent.extras
        if (extras != null) {
            // getInt returns 0 when the key is absent, so a bundle without "SCREEN_FLAG" also
            // opens the news tab and clears the ready flag.
            selectedTab = extras.getInt("SCREEN_FLAG")
            if (selectedTab == 0) {
                NotificationStore.getInstance(this).ready = false
            }
        }
        // The adapter is set before currentItem, so the starting tab index refers to pages that
        // already exist.
        viewPager.adapter = viewAdapter
        viewPager.currentItem = selectedTab
        viewPager.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {}
            // This fires repeatedly during a swipe. Any position other than 0 means the question
            // tab is the left visible page, so its label is set to the no-message text when
            // getTimed() is empty and to the normal text otherwise.
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (position != 0) {
                    val msgTab = findViewById<TextView>(R.id.qesTabTextView)
                    msgTab.text =
                        if (MainActivity.notificationStore.getTimed().isEmpty()) getString(R.string.notificationQesTabNoMessage) else getString(
                            R.string.notificationQesTabText
                        )
                    findViewById<TextView>(R.id.qesTabTextView).invalidate()
                    listView = findViewById<ListView>(R.id.listView)
                    listView?.invalidate()
                }
            }

            // Besides recording the selection, this refreshes the empty-state view of the newly
            // selected tab.
            override fun onPageSelected(position: Int) {
                selectedTab = position
                if (position == 0) {
                    val msgTab = findViewById<TextView>(R.id.msgTabTextView)
                    // The news tab's message view is visible only when getDisplayable() is empty,
                    // so it works as the empty-list notice.
                    msgTab.setVisibility(if (MainActivity.notificationStore.getDisplayable().isEmpty()) View.VISIBLE else View.GONE)
                    findViewById<TextView>(R.id.msgTabTextView).invalidate()
                    listView = findViewById<ListView>(R.id.listView)
                } else {
                    val msgTab = findViewById<TextView>(R.id.qesTabTextView)
                    msgTab.text =
                        if (MainActivity.notificationStore.getTimed().isEmpty()) getString(R.string.notificationQesTabNoMessage) else getString(
                            R.string.notificationQesTabText
                        )
                    findViewById<TextView>(R.id.qesTabTextView).invalidate()
                    listView = findViewById<ListView>(R.id.listView)
                }
                listView?.invalidate()
            }
        })
        AnalyticsTracker.getInstance(applicationContext).logEvent("TRANS_YOUR_MESSAGE","")
    }

    override fun onResume() {
        super.onResume()
        // Only the question tab, index 1 or above, triggers notifyDataSetChanged on return;
        // resuming on the news tab leaves the adapter untouched.
        if (selectedTab != 0) {
            viewAdapter.notifyDataSetChanged()
        }
    }
}
