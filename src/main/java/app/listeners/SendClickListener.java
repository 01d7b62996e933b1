/*
 * Takes the typed name exactly as entered, with no trimming, and stores it on the activity before
 * branching, so the confirm buttons and the direct save both act on an activity that already holds
 * it. The name dialog is dismissed first, so it is gone whether or not the confirm dialog follows.
 */
package app.listeners;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import app.brushing.CourseStore;
import jp.zennolor.teeth.doltz.activity.CourseDetailActivity;

/**
 * Send button of the course-name dialog on the course detail screen. The typed name is kept on the
 * activity; a custom course of the same name asks before overwriting (CourseDetailNextListener
 * saves, CourseDetailCancelListener reopens the name dialog), any other name is saved at once.
 */
public final class SendClickListener implements View.OnClickListener {
    public final CourseDetailActivity activity;
    public final EditText editText;
    public final AlertDialog dialog;

    public SendClickListener(CourseDetailActivity activity, EditText editText, AlertDialog dialog) {
        this.activity = activity;
        this.editText = editText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        CourseDetailActivity p = this.activity;
        p.courseName = this.editText.getText().toString();
        this.dialog.dismiss();
        // Only an exact match among the stored custom course names counts as the same name.
        if (new CourseStore(p.getApplicationContext()).listCustomCourses().contains(p.courseName)) {
            LayoutInflater inflater = (LayoutInflater) p.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Without the inflater service no dialog appears, and the method returns without
            // saving.
            if (inflater != null) {
                View dialogView = inflater.inflate(R.layout.alert_dialog_layout, null);
                Button positiveButton = (Button) dialogView.findViewById(R.id.btn_positive);
                Button negativeButton = (Button) dialogView.findViewById(R.id.btn_negative);
                ((TextView) dialogView.findViewById(R.id.txt_dialog_message))
                        .setText(R.string.labelConfirmDialogMessageSameNameOverwrite);
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(p, R.style.AlertDialogCustom));
                builder.setView(dialogView);
                // Back press or an outside tap cannot close the dialog, so only its two buttons
                // decide.
                builder.setCancelable(false);
                // The new dialog replaces whatever the activity's dialog field held before.
                p.dialog = builder.create();
                positiveButton.setOnClickListener(new CourseDetailNextListener(p));
                negativeButton.setOnClickListener(new CourseDetailCancelListener(p));
                p.dialog.show();
            }
            return;
        }
        // Passes the same view on, running the save step just as the confirm dialog's positive
        // button would.
        new CourseDetailNextListener(p).onClick(view);
    }
}
