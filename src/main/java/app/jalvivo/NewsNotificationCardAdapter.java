/*
 * Binds notifications to reusable news card rows. getView inflates a card only when no recycled
 * view is given and stores its child views in a NewsViewHolder tag. It then fills the title, the
 * formatted deadline and the unread mark from the item at that position. Each bind attaches a new
 * NewsClickListener built from the adapter, the item and the holder, so a recycled row's tap
 * always acts on the item it now shows.
 */
package app.jalvivo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;

import app.brushing.NotificationItem;
import app.brushing.NotificationStore;
import util.DateUtil;

/**
 * Cards of the news tab: one per notification, with its title, date and an unread mark. A tap
 * opens the news text (NewsClickListener, mode 0) and marks it read.
 */
public final class NewsNotificationCardAdapter extends BaseAdapter {
    public final Context context;
    public final NotificationStore dataSource;
    public final ArrayList<NotificationItem> items;
    public final LayoutInflater inflater;
    /**
     * A body holding this tag is shown as HTML with links.
     */
    public final String openAnchorTag = "<a ";
    public AlertDialog alertDialog;

    public NewsNotificationCardAdapter(Context context, NotificationStore dataSource, ArrayList<NotificationItem> items) {
        this.context = context;
        this.dataSource = dataSource;
        // The list is held by reference, so getCount and getView read the caller's list as it
        // stands at each call.
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so an id follows the slot, not the notification, when
        // the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        NewsViewHolder holder;
        // convertView is null when no row can be reused. Otherwise its tag already holds the
        // holder set at inflation, so findViewById runs once per inflated card.
        if (view == null) {
            view = inflater.inflate(R.layout.card_news_notification_item, parent, false);
            holder = new NewsViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (NewsViewHolder) view.getTag();
        }
        NotificationItem item = items.get(position);
        holder.title.setText(item.title);
        // A null deadline shows as empty text rather than being passed to DateUtil.formatDate; the
        // date shown is the deadline, not receiveTime.
        holder.date.setText(item.deadline == null ? "" : DateUtil.formatDate(item.deadline));
        // GONE removes the unread mark's space as well as hiding it, so read and unread cards lay
        // out differently.
        holder.unreadIcon.setVisibility(item.read ? View.GONE : View.VISIBLE);
        // Replaced on every bind because a recycled row may now hold another item; 0 selects the
        // listener's news mode.
        view.setOnClickListener(new NewsClickListener(this, item, holder, 0));
        return view;
    }

    public static final class NewsViewHolder {
        public final TextView title;
        public final TextView date;
        public final View unreadIcon;

        public NewsViewHolder(View view) {
            title = view.findViewById(R.id.news_card_title);
            date = view.findViewById(R.id.news_card_date);
            unreadIcon = view.findViewById(R.id.news_card_unread);
        }
    }
}
