/*
 * Handles a button on the brush check result screen; the action code given at construction selects
 * what it does. Action 1 builds a date picker dialog for the brush start date and stores it in the
 * activity's datePickerDialog field. Actions 2 and 3 show a progress dialog and post the brush
 * checker result through WebApiManager. Any other code finishes the activity. The picker's
 * register and close buttons get BrushCheckFragment and DatePickerCloseListener, each built with
 * the activity.
 */
package app.listeners;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import ui.notification.ProgressDialogFragment;

public final class BrushStartDateClickListener implements View.OnClickListener {

    public final BrushCheckResultActivity activity;
    /**
     * Action code: 1 picks the start date, 2 or 3 sends the result, and any other value closes the
     * screen.
     */
    public final int action;

    public BrushStartDateClickListener(BrushCheckResultActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public final void onClick(View v) {
        // ブラシ使用開始日を登録する場合
        if (this.action == 1) {
            AnalyticsTracker.getInstance(this.activity).logEvent("TRANS_BRUSH_REGIST_DATE", "");

            // ダイアログを表示する
            this.activity.datePickerDialog = new AlertDialog.Builder(this.activity, R.style.CalendarSpinnerDatePickerStyle).create();
            // The picker starts on today's date. Calendar months are zero-based, so month passes
            // straight to updateDate, which also expects zero-based months.
            final Calendar c = Calendar.getInstance();
            c.setTimeInMillis(System.currentTimeMillis());
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            new AtomicReference<>("");
            LayoutInflater inflater = this.activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.date_picker_dialog,null);

            DatePicker datePicker = view.findViewById(R.id.date_picker);
            TextView titleTextView = view.findViewById(R.id.date_picker_title);
            ImageButton closeBtn = view.findViewById(R.id.close_btn);

            titleTextView.setText(this.activity.getString(R.string.BrushUseStartDate_text));
            closeBtn.setVisibility(View.VISIBLE);

            // 本日の年月日を設定する
            LocalDateTime today = LocalDateTime.now();

            int dt_year = today.getYear();
            int dt_month = today.getMonthValue();
            int dt_day = today.getDayOfMonth();
            datePicker.updateDate(year,month,day);

            // The selectable range runs from 1 January 1900 to today. LocalDateTime months are
            // one-based, hence dt_month - 1 for Calendar; for example, March gives 3, which is set
            // as 2. Calling cal.set with a date keeps the current time of day, so the max includes
            // the present moment.
            Calendar cal = new GregorianCalendar();
            cal.set(1900, 0, 1);
            datePicker.setMinDate(cal.getTimeInMillis());
            cal.set(dt_year, dt_month - 1, dt_day);
            datePicker.setMaxDate(cal.getTimeInMillis());
            closeBtn.setOnClickListener(new DatePickerCloseListener(this.activity, 0));

            Button negativeBtn = view.findViewById(R.id.btn_negative);
            // Only the positive button is shown, relabeled as register. Because the dialog is not
            // cancelable, back presses and outside taps do not close it.
            negativeBtn.setVisibility(View.GONE);
            Button positiveBtn = view.findViewById(R.id.btn_positive);
            positiveBtn.setText(this.activity.getString(R.string.btnRegister));
            positiveBtn.setOnClickListener(new BrushCheckFragment(this.activity, datePicker,0));

            this.activity.datePickerDialog.setView(view);
            this.activity.datePickerDialog.setCancelable(false);
            this.activity.datePickerDialog.show();

            // ブラッシングチェッカーの結果を送信する場合
        } else if (this.action == 2 || this.action == 3) {
            ProgressDialogFragment dialogFragment = new ProgressDialogFragment();
            // The tag identifies this progress dialog in the fragment manager.
            dialogFragment.show(this.activity.getSupportFragmentManager(), "BrushCheckResultActivityDialog");
            WebApiManager instance = WebApiManager.INSTANCE;
            // The activity is set as the manager's listener before the post. The callback receives
            // the same action code along with the progress dialog.
            instance.setListener(this.activity);
            instance.postBrushChecker(this.activity.jalviVoType, this.activity.brushCheckResult, new BrushCheckUpdateCallback(this.activity,dialogFragment,action));
            //画面を閉じる場合
        } else {
            this.activity.finish();
        }
    }


}
