/*
 * Routes three click handlers by id, and the id fixes the types of owner and data. Id 0 saves the
 * chosen brush card to PrefsFile and starts the brush-check intro screen. Id 1, from
 * QuestionNotificationCardAdapter, and any other id, from NotificationQuestionFragment, open the
 * questionnaire for a NotificationItem only when usage recording is on, and otherwise show an
 * error dialog. On both of those paths the owner's question dialog is then closed.
 */
package app.jalvivo;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import analytics.AnalyticsTracker;
import app.brushing.NotificationItem;
import app.input.DialogFactory;
import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.BrushCheckIntroActivity;
import jp.zennolor.teeth.doltz.activity.QuestionAnswerActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import ui.notification.NotificationQuestionFragment;

public final class QuestionnaireClickListener implements View.OnClickListener {
    public QuestionnaireClickListener(Object owner, Object data, int id) {
        super();
        this.id = id;
        this.owner = owner;
        this.data = data;
    }
    @Override  // android.view.View$OnClickListener
    public final void onClick(View v) {
        switch (this.id) {
            case 0: {
                BrushCardAdapter brushManager = (BrushCardAdapter)this.owner;
                BrushCardAdapter.ViewHolder brushItemHolder = (BrushCardAdapter.ViewHolder)this.data;
                SharedPreferences.Editor editor = brushManager.context.getSharedPreferences("PrefsFile", 0).edit();
                editor.putBoolean("TRANSITION_YOUR_DOLTZ", true);
                // Recorded before the brush number is read, so the saved number matches the tapped
                // card.
                brushManager.position = brushManager.selectedPosition = brushItemHolder.getAdapterPosition();

                editor.putString("TRANSITION_SELECT_BRUSH", brushManager.getSelectedBrush().getBrushNumber());
                // The flag and the brush number are applied together in one edit.
                editor.apply();

                // apply updates the in-memory preferences at once, so the intro screen sees both
                // values when it starts.
                Intent intent = new Intent(brushManager.context, BrushCheckIntroActivity.class);
                brushManager.context.startActivity(intent);
                return;
            }
            case 1: {
                QuestionNotificationCardAdapter adapter = (QuestionNotificationCardAdapter)this.owner;
                NotificationItem item = (NotificationItem)this.data;
                int defaultType = QuestionNotificationCardAdapter.DEFAULT_TYPE;
                // without usage recording the questionnaire cannot be answered
                if (!ApplicationCustom.prefs.getBoolean("UsageRecord", false)) {
                    androidx.fragment.app.FragmentActivity activity = adapter.activity;
                    Context context = adapter.context;
                    // When the adapter has no context, the dialog is given a null message.
                    Dialog dialog = DialogFactory.createWebApiErrorDialog(activity,
                            context != null ? context.getString(R.string.questionAnwser_errorMessage_2) : null);
                    dialog.show();
                } else {
                    Intent intent = new Intent(adapter.context, QuestionAnswerActivity.class);
                    // The questionnaire screen receives the item's url and id as extras.
                    intent.putExtra("QUESTION_URL", item.url);
                    intent.putExtra("QUESTION_ID", item.id);
                    Context context = adapter.context;
                    // With no context, the click does nothing more than close the dialog below.
                    if (context != null) {
                        context.startActivity(intent);
                    }
                }
                // Closed on both paths, so the error dialog or the questionnaire replaces the
                // question prompt.
                Dialog questionDialog = adapter.alertDialog;
                if (questionDialog != null) {
                    questionDialog.dismiss();
                }
                return;
            }
            default: {
                NotificationQuestionFragment fragment = (NotificationQuestionFragment)this.owner;
                NotificationItem item = (NotificationItem)this.data;
                int defaultType = NotificationQuestionFragment.DEFAULT_VALUE;
                // Same rule as id 1: an unset UsageRecord preference counts as off.
                if (!ApplicationCustom.prefs.getBoolean("UsageRecord", false)) {
                    Dialog dialog = DialogFactory.createWebApiErrorDialog(fragment.getActivity(), fragment.getString(R.string.questionAnwser_errorMessage_2));
                    dialog.show();
                } else {
                    Intent intent = new Intent(fragment.context, QuestionAnswerActivity.class);
                    intent.putExtra("QUESTION_URL", item.url);
                    intent.putExtra("QUESTION_ID", item.id);
                    // Only the launching path is logged; the error path records nothing.
                    AnalyticsTracker.getInstance(fragment.context).logEvent("SET_YOUR_MESSAGE_QUESTIONNAIRE", "");
                    Context context = fragment.context;
                    if (context != null) {
                        context.startActivity(intent);
                    }
                }
                // The fragment's dialog is closed on both paths.
                AlertDialog questionDialog = fragment.dialog;
                if (questionDialog != null) {
                    questionDialog.dismiss();
                }
                return;
            }
        }
    }
    /**
     * 0 means owner BrushCardAdapter with its ViewHolder as data, 1 means
     * QuestionNotificationCardAdapter with a NotificationItem, and any other value means
     * NotificationQuestionFragment with a NotificationItem.
     */
    public final int id;
    public final Object owner;
    public final Object data;
}
