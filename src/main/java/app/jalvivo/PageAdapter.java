/*
 * Shows a list of title-and-message pages with one centered layout per page. Binding a page also
 * sets the label of a btn_positive button. That button is looked up in rootView, not inside the
 * page, so the label changes with whichever page was bound most recently.
 */
package app.jalvivo;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import java.util.List;

public final class PageAdapter extends RecyclerView.Adapter {
    public final List<PageItem> items;
    public final View rootView;
    /**
     * Not final; it is read on every bind, so a change shows up at the next bind.
     */
    public boolean hasExchangeButton;

    public PageAdapter(View rootView, List<PageItem> items, boolean hasExchangeButton) {
        this.items = items;
        this.rootView = rootView;
        this.hasExchangeButton = hasExchangeButton;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.your_doltz_page_with_title, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PageViewHolder holder = (PageViewHolder) viewHolder;
        PageItem item = items.get(position);
        holder.titleView.setText(item.title);
        holder.messageView.setText(item.message);
        holder.titleView.setGravity(Gravity.CENTER);
        holder.messageView.setGravity(Gravity.CENTER);

        // One shared button outside the pages. Its label reflects the last bound position, and
        // this may be a page prefetched next to the visible one.
        Button button = rootView.findViewById(R.id.btn_positive);
        // With the exchange button every page shows the same label. Without it, position 0 shows
        // "next" and position 1 shows "try". Positions 2 and above leave the label as it was.
        if(hasExchangeButton) {
            button.setText(rootView.getContext().getString(R.string.exchange_btn));
        } else {
            switch(position) {
                case 0:
                    button.setText(rootView.getContext().getString(R.string.btnNext));
                    break;
                case 1:
                    button.setText(rootView.getContext().getString(R.string.try_btn));
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class PageViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView messageView;

        public PageViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.page_title);
            messageView = itemView.findViewById(R.id.message1);
        }
    }
}
