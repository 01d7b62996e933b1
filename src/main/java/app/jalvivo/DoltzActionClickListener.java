/*
 * Handles the two actions on a brush card, chosen by id. With id 0 it builds a non-cancelable
 * date-picker dialog for the brush's use-start date. It stores that dialog in the adapter's dialog
 * field and wires the register button to DatePickerConfirmListener, which reads the picked date
 * and dismisses the dialog. Any other id records the card's position and posts an evaluation of
 * the selected brush to the web API while a progress dialog is shown.
 */
package app.jalvivo;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import app.listeners.DatePickerCloseListener;
import app.listeners.JalviVoGoodCallback;
import ui.notification.ProgressDialogFragment;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Objects;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

public final class DoltzActionClickListener implements View.OnClickListener{
    public final BrushCardAdapter brushManager;
    public final BrushCardAdapter.ViewHolder brushItemHolder;
    /**
     * 0 opens the date picker; any other value posts the evaluation.
     */
    public final int id;


    public DoltzActionClickListener(BrushCardAdapter brushManager, BrushCardAdapter.ViewHolder brushItemHolder, int id){
        this.id = id;
        this.brushManager = brushManager;
        this.brushItemHolder = brushItemHolder;
    }
    @Override
    public final void onClick(View view) {
        switch (this.id) {
            case 0: {
                BrushCardAdapter brushManager = this.brushManager;
                BrushCardAdapter.ViewHolder brushItemHolder = this.brushItemHolder;
                Objects.requireNonNull(brushManager);
                // Stored on the adapter so the confirm and close listeners can reach and dismiss
                // it.
                brushManager.dialog = new AlertDialog.Builder(brushManager.context, R.style.CalendarSpinnerDatePickerStyle).create();

                Calendar systemCalendar = Calendar.getInstance();
                systemCalendar.setTimeInMillis(System.currentTimeMillis());
                // Calendar field numbers 1, 2 and 5 are YEAR, MONTH (0-based) and DAY_OF_MONTH, so
                // the picker opens on today.
                int years = systemCalendar.get(1);
                int months = systemCalendar.get(2);
                int days = systemCalendar.get(5);
                View layout_ = LayoutInflater.from(brushManager.context).inflate(R.layout.date_picker_dialog, null);
                DatePicker datePicker = layout_.findViewById(R.id.date_picker);
                TextView title = layout_.findViewById(R.id.date_picker_title);
                ImageButton closeBtn = layout_.findViewById(R.id.close_btn);
                title.setText(brushManager.context.getString(R.string.BrushUseStartDate_text));
                closeBtn.setVisibility(View.VISIBLE);

                // LocalDateTime months run 1 to 12, hence the month - 1 when the upper bound is
                // set below.
                LocalDateTime now = LocalDateTime.now();
                int year = now.getYear();
                int month = now.getMonthValue();
                int day = now.getDayOfMonth();
                datePicker.updateDate(years, months, days);
                GregorianCalendar calendar = new GregorianCalendar();
                // The selectable range runs from 1 January 1900 to today; set keeps the calendar's
                // current time of day.
                calendar.set(1900, 0, 1);
                datePicker.setMinDate(calendar.getTimeInMillis());
                calendar.set(year, month - 1, day);
                datePicker.setMaxDate(calendar.getTimeInMillis());

                Button negativeButton = layout_.findViewById(R.id.btn_negative);
                // With the dialog not cancelable, the close icon and the register button are its
                // only exits.
                negativeButton.setVisibility(View.GONE);
                closeBtn.setOnClickListener(new DatePickerCloseListener(brushManager, 6));
                Button positiveButton = layout_.findViewById(R.id.btn_positive);
                positiveButton.setText(brushManager.context.getString(R.string.btnRegister));
                // systemCalendar is handed over and overwritten there with the confirmed date.
                positiveButton.setOnClickListener(new DatePickerConfirmListener(brushManager, datePicker, brushItemHolder, systemCalendar));
                brushManager.dialog.setView(layout_);
                brushManager.dialog.setCancelable(false);
                brushManager.dialog.show();

                // Logged when the dialog opens, whether or not a date is then confirmed.
                AnalyticsTracker.getInstance(brushManager.context).logEvent("TRANS_BRUSH_CHANGE", "");
                return;
            }
            default: {
                BrushCardAdapter manager = this.brushManager;
                RecyclerView.ViewHolder holder = this.brushItemHolder;
                Objects.requireNonNull(manager);
                // Records the clicked card in both fields before the selected brush is read.
                manager.position = manager.selectedPosition = holder.getAdapterPosition();
                JalviVoActivity activity = manager.activity;
                Brush brush = manager.getSelectedBrush();
                Objects.requireNonNull(activity);
                ProgressDialogFragment progressDialog = new ProgressDialogFragment();
                // Shown before the request starts; JalviVoGoodCallback receives it along with the
                // activity.
                progressDialog.show(activity.getSupportFragmentManager(), "JalviVoActivityDialog");
                WebApiManager webApiManager = WebApiManager.INSTANCE;
                webApiManager.setListener(activity);
                webApiManager.postBrushEvaluation(brush.getBrushNumber(), new JalviVoGoodCallback(activity, progressDialog));
                return;
            }
        }
    }

}
