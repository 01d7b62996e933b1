/*
 * One click listener that performs one of three unrelated actions, chosen by mode. The first,
 * second and third fields hold the objects that action needs, cast to the types that mode expects.
 * A caller that passes objects of other types gets a ClassCastException on click. Mode 0 opens a
 * news dialog and marks the item read. Mode 1 moves or clears the single radio selection of a
 * ProductNumberAdapter and saves it. Any other mode registers a brush with the date picked in a
 * DatePicker, then passes any changed brush order to the fragment's sort listener.
 */
package app.jalvivo;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.brushing.NotificationItem;
import app.listeners.MultiActionClickListener;
import sort.SortDialog;
import app.state.BrushSelection;
import util.DateUtil;

import com.panasonic.oraldoltz.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

import ui.notification.JalviVoFragment;

public final class NewsClickListener implements View.OnClickListener {
    /**
     * 0 for the news dialog, 1 for product selection, any other value for the date-picker
     * registration.
     */
    public final int mode;
    /**
     * Mode 0: adapter, item, view holder. Mode 1: adapter, view holder, SharedPreferences. Other
     * modes: fragment, DatePicker, map entry whose key is a String.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public void onClick(View view) {
        switch (mode){
            case 0:
            NewsNotificationCardAdapter newsAdapter = (NewsNotificationCardAdapter) first;
            NotificationItem data = (NotificationItem) second;
            NewsNotificationCardAdapter.NewsViewHolder viewHolder = (NewsNotificationCardAdapter.NewsViewHolder) third;
            final View alertLayout = newsAdapter.inflater.inflate(R.layout.news_message_dialog, null);

            TextView scoreTitleText = alertLayout.findViewById(R.id.news_title);
            scoreTitleText.setText(data.title);
            TextView textMessage = alertLayout.findViewById(R.id.news_message);
            // The body is shown as HTML with tappable links only when it contains the adapter's
            // openAnchorTag (matched case-sensitively). Otherwise it is shown as plain text, so
            // markup would appear literally.
            if (kotlin.text.StringsKt.indexOf(data.body, newsAdapter.openAnchorTag, 0, false) != -1) {
                textMessage.setText(Html.fromHtml(data.body, Html.FROM_HTML_MODE_LEGACY));
                textMessage.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textMessage.setText(data.body);
            }
            TextView deadLineText = alertLayout.findViewById(R.id.news_deadLine);
            String tmpDeadLine = DateUtil.formatDate(data.deadline);
            deadLineText.setText(tmpDeadLine);
            // As in the question dialog, the item is marked read before the commit and the badge
            // recount.
            data.read = true;
            newsAdapter.dataSource.writeLocked = false;
            newsAdapter.dataSource.commit();
            newsAdapter.dataSource.updateBadgeCount();
            Button btnClose = alertLayout.findViewById(R.id.close_button);
            final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(newsAdapter.context, R.style.AlertDialogCustom));
            builder.setView(alertLayout);
            builder.setCancelable(false);
            newsAdapter.alertDialog = builder.create();

            // The close button gets the adapter, which holds the dialog created just above.
            btnClose.setOnClickListener(new MultiActionClickListener(newsAdapter, 6));

            // read is always true here, so the unread icon is hidden.
            if (data.read) {
                viewHolder.unreadIcon.setVisibility(View.GONE);
            } else {
                viewHolder.unreadIcon.setVisibility(View.VISIBLE);
            }
            Dialog alertDialog = newsAdapter.alertDialog;
            if (alertDialog != null) {
                alertDialog.show();
            }
            break;

            case 1:
            ProductNumberAdapter productAdapter = (ProductNumberAdapter) first;
            ProductNumberAdapter.ProductViewHolder holder = (ProductNumberAdapter.ProductViewHolder) second;
            SharedPreferences sharedPreferences = (SharedPreferences) third;
            // The old position is kept so that both the old row and the new row can be redrawn at
            // the end.
            int previousSelectedPosition = productAdapter.selectedPosition;
            productAdapter.selectedPosition = holder.getAdapterPosition();

            // Same row tapped again while it is still the recorded selection. hasSelection then
            // takes the opposite of the button's checked state at the time of the click. For
            // example, re-tapping a checked row gives false and unchecks it.
            if (previousSelectedPosition == productAdapter.selectedPosition && Objects.equals(productAdapter.selectedProductNumber, productAdapter.productNumbers.get(productAdapter.selectedPosition))) { // if same item was selected, finish the display status.
                productAdapter.hasSelection = !holder.radioButton.isChecked(); // Uncheking when clicked twice in a row
                holder.radioButton.setChecked(productAdapter.hasSelection);
            } else {
                // A different row, or a row that was deselected earlier (selectedProductNumber is
                // then ""), becomes the selection.
                productAdapter.hasSelection = true;
                holder.radioButton.setChecked(true);
            }

            // Save the product number of the selected item to SharedPreferences
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (productAdapter.hasSelection) {
                editor.putString("SELECT_PRODUCT_NUMBER", productAdapter.productNumbers.get(productAdapter.selectedPosition));
                // The adapter's own copy is kept in step with the saved preference, so later binds
                // check this row.
                productAdapter.selectedProductNumber = productAdapter.productNumbers.get(productAdapter.selectedPosition);
            } else {
                // if no item was selected, it corresponds to when an already selected item was clicked again, to revert the state to be the same as before any selection was made
                editor.remove("SELECT_PRODUCT_NUMBER");
                // -1 means "no selection", which makes getSelectedProductNumber return null.
                productAdapter.selectedPosition = -1;
                productAdapter.selectedProductNumber = "";
            }
            // apply writes asynchronously, but the in-memory preference object already holds the
            // change for the next bind.
            editor.apply();

            // Update views
            productAdapter.notifyItemChanged(previousSelectedPosition);
            // Rebinding both rows lets onBindViewHolder redraw their check marks and the register
            // button state.
            productAdapter.notifyItemChanged(productAdapter.selectedPosition);
            break;

            default:
            JalviVoFragment jalviVoFragment = (JalviVoFragment) first;
            DatePicker datePicker = (DatePicker) second;
            Map.Entry pair = (Map.Entry) third;

            Objects.requireNonNull(jalviVoFragment);
            // DatePicker months start at 0, like Calendar.MONTH, so the month needs no adjustment.
            int year =  datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDayOfMonth();
            // Only the date fields are replaced, so endTime keeps the current time of day. For
            // example, picking a date at 14:30 gives that date at 14:30 in milliseconds since the
            // epoch.
            Calendar calendar = Calendar.getInstance();

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            Date date = calendar.getTime();
            long endTime = date.getTime();
            // Registers the brush named by the entry's key, with the picked end time.
            jalviVoFragment.registerBrush((String)pair.getKey(), endTime);
            // changed is set when a drag in the brush list ends, so the reordered list reaches the
            // listener only after such a drag. A null listener is skipped.
            if (BrushSelection.getInstance().changed) {
                SortDialog.SortListener listener = jalviVoFragment.sortListener;
                BrushSelection selection = BrushSelection.getInstance();
                if (selection.changed) {
                    List<Brush> items = selection.brushes;
                    if (listener != null) {
                        listener.onBrushesSorted(items);
                    }
                }
            }
            // The calendar dialog is closed only after registration and the sort callback.
            jalviVoFragment.calendarDialog.dismiss();
        }
    }

    public NewsClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
