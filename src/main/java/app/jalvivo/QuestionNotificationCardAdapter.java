/*
 * Binds questionnaire notifications to reusable card rows. A card is inflated only when getView
 * gets no recycled view, and its title and unread views are kept in a QuestionViewHolder stored as
 * the view's tag. Every bind sets the title, shows the unread mark only for unread items, and
 * attaches a new InvitationDialogClickListener holding the adapter, the item and the holder. That
 * way the tap handler matches whatever item the recycled row now displays. The activity is kept as
 * a FragmentActivity alongside the plain context used for inflating.
 */
package app.jalvivo;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;

import app.brushing.NotificationItem;
import app.brushing.NotificationStore;

/**
 * Cards of the questionnaire tab: one per questionnaire notification, with its title and an
 * unread mark. A tap opens its invitation dialog (InvitationDialogClickListener).
 */
public final class QuestionNotificationCardAdapter extends BaseAdapter {
    public static final int DEFAULT_TYPE = 0;

    public final Context context;
    public final NotificationStore dataSource;
    public final ArrayList<NotificationItem> items;
    public final FragmentActivity activity;
    public final LayoutInflater inflater;
    public AlertDialog alertDialog;

    public QuestionNotificationCardAdapter(Context context, NotificationStore dataSource, ArrayList<NotificationItem> items, Activity activity) {
        this.context = context;
        this.dataSource = dataSource;
        this.items = items;
        // Casting here means an activity that is not a FragmentActivity fails at construction with
        // ClassCastException, not later on a tap.
        this.activity = (FragmentActivity) activity;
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
        // Ids are positions, so they shift with insertions or removals and are not stable per
        // questionnaire.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        QuestionViewHolder holder;
        // Inflation happens only without a recycled view. A reused view returns the holder saved
        // by setTag, avoiding repeated view lookups while scrolling.
        if (view == null) {
            view = inflater.inflate(R.layout.card_question_notification_item, parent, false);
            holder = new QuestionViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (QuestionViewHolder) view.getTag();
        }
        NotificationItem item = items.get(position);
        holder.questionName.setText(item.title);
        // Unread items show the mark; read ones collapse it with GONE, so it takes no space.
        holder.questionUnreadIcon.setVisibility(item.read ? View.GONE : View.VISIBLE);
        // A fresh listener per bind keeps a reused row from opening the invitation of the item it
        // showed before.
        view.setOnClickListener(new InvitationDialogClickListener(this, item, holder));
        return view;
    }

    public static final class QuestionViewHolder {
        public final TextView questionName;
        public final View questionUnreadIcon;

        public QuestionViewHolder(View view) {
            questionName = view.findViewById(R.id.question_card_title);
            questionUnreadIcon = view.findViewById(R.id.question_card_unread);
        }
    }
}
