/*
 * Shows a dialog for a question notification when its card is tapped. The dialog shows the item's
 * title, required time and points. The tap also marks the item read and saves that through the
 * adapter's data source. The built dialog is stored in adapter.alertDialog before its buttons get
 * listeners built from the same adapter, and it is shown last. The answer button is enabled only
 * when the data source's isBetween check passes for the item's start and end dates.
 */
package app.jalvivo;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.brushing.NotificationItem;
import app.listeners.ActivityClickListener2;

import com.panasonic.oraldoltz.R;

import java.util.Arrays;

public final class InvitationDialogClickListener implements View.OnClickListener {
    public final QuestionNotificationCardAdapter adapter;
    public final NotificationItem data;
    public final QuestionNotificationCardAdapter.QuestionViewHolder viewHolder;

    @Override
    public void onClick(View view) {
        // Copies the fields into locals; nothing else writes them, since they are final.
        QuestionNotificationCardAdapter adapter = this.adapter;
        NotificationItem data = this.data;
        QuestionNotificationCardAdapter.QuestionViewHolder viewHolder = this.viewHolder;
        // The layout is inflated with no parent; the AlertDialog becomes its container through
        // setView below.
        final View alertLayout = adapter.inflater.inflate(R.layout.invitation_question_dialog, null);
        TextView scoreTitleText = alertLayout.findViewById(R.id.question_name);
        scoreTitleText.setText(data.title);
        Button answerButton = alertLayout.findViewById(R.id.btn_positive);
        Boolean enabled = adapter.dataSource.isBetween(data.getStartDate(), data.getEndDate());
        answerButton.setEnabled(enabled);
        Button closeButton = alertLayout.findViewById(R.id.btn_negative);
        TextView requiredTime = alertLayout.findViewById(R.id.notification_requiredTime);
        Context timeContext = adapter.context;
        String timeText;
        if (timeContext != null) {
            timeText = timeContext.getString(R.string.invitation_question_time_string);
            Object[] timeArgs = new Object[]{data.requiredTime};
            // The format string from resources receives the required time as its one argument.
            timeText = String.format(timeText, Arrays.copyOf(timeArgs, timeArgs.length));
        } else {
            timeText = "：" + data.requiredTime + '分';
        }
        requiredTime.setText(timeText);
        TextView point = alertLayout.findViewById(R.id.notification_point);
        Context pointContext = adapter.context;
        String pointText;
        if (pointContext != null) {
            pointText = pointContext.getString(R.string.invitation_question_point_string);
            Object[] pointArgs = new Object[]{data.point};
            pointText = String.format(pointText, Arrays.copyOf(pointArgs, pointArgs.length));
        } else {
            // Same fallback as the time text, built by hand from the point value.
            pointText = "：" + data.point + "pt";
        }

        point.setText(pointText);
        // The read flag is set before the data source commits and recounts the badge, so both
        // steps run after the item is already marked read.
        data.read = true;
        adapter.dataSource.writeLocked = false;
        adapter.dataSource.commit();
        adapter.dataSource.updateBadgeCount();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(adapter.context, R.style.AlertDialogCustom));
        alertDialogBuilder.setView(alertLayout);
        // Not cancelable, so only the dialog's own buttons close it.
        alertDialogBuilder.setCancelable(false);
        // Stored on the adapter, which both button listeners below also receive.
        adapter.alertDialog = alertDialogBuilder.create();

        answerButton.setOnClickListener(new QuestionnaireClickListener(adapter, data, 1));
        closeButton.setOnClickListener(new ActivityClickListener2(adapter, 10));
        // data.read was set to true above, so on this path the unread icon is always hidden.
        if (data.read) {
            viewHolder.questionUnreadIcon.setVisibility(View.GONE);
        } else {
            viewHolder.questionUnreadIcon.setVisibility(View.VISIBLE);
        }
        Dialog alertDialog = adapter.alertDialog;
        if (alertDialog != null) {
            alertDialog.show();
        }
    }

    public InvitationDialogClickListener(QuestionNotificationCardAdapter adapter, NotificationItem data, QuestionNotificationCardAdapter.QuestionViewHolder viewHolder) {
        this.adapter = adapter;
        this.data = data;
        this.viewHolder = viewHolder;
    }
}
