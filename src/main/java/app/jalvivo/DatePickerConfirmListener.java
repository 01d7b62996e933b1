/*
 * Confirms a brush's new use-start date from the picker dialog that DoltzActionClickListener
 * opens. It records the date locally through CalendarStorage and schedules replacement reminders
 * when the notify preference allows. It then resets three per-brush flags in PrefsFile. Finally it
 * posts the brush number and date to the web API behind a progress dialog and closes the picker
 * dialog stored on the adapter.
 */
package app.jalvivo;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;

import com.panasonic.oraldoltz.R;

import app.brushing.AlarmScheduler;
import app.brushing.CalendarStorage;
import app.listeners.BrushPostCallback;
import ui.notification.ProgressDialogFragment;
import util.DateUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;

public final class DatePickerConfirmListener implements View.OnClickListener {
    public final BrushCardAdapter brushManager;
    public final DatePicker datePicker;
    public final BrushCardAdapter.ViewHolder brushItemHolder;
    /**
     * Calendar handed over by the opening listener; it is overwritten with the chosen date before
     * going to CalendarStorage.
     */
    public final Calendar calendar;


    @Override
    public final void onClick(View view) {
        BrushCardAdapter brushManager = this.brushManager;
        DatePicker datePicker = this.datePicker;
        BrushCardAdapter.ViewHolder brushItemHolder = this.brushItemHolder;
        Calendar calendar = this.calendar;
        Objects.requireNonNull(brushManager);

        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDayOfMonth();

        // A fresh calendar keeps the current time of day; only year, month and day come from the
        // picker, whose month is 0-based like Calendar's.
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.YEAR, year);
        instance.set(Calendar.MONTH, month);
        instance.set(Calendar.DATE, day);

        // Milliseconds since the epoch, reused for the day count, the stored calendar and the web
        // post.
        long time = instance.getTime().getTime();

        // Records the confirmed card in both fields before the selected brush is looked up below.
        brushManager.position = brushManager.selectedPosition = brushItemHolder.getAdapterPosition();
        CalendarStorage calendarStorage = new CalendarStorage(brushManager.context);
        calendar.setTime(new Date(time));
        calendarStorage.markBrushChange(calendar);
        // A missing preference counts as enabled.
        boolean valid = ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true);
        if (valid) {
            String brushName = brushManager.getSelectedBrush().getBrushNumber();

            LinkedHashMap<String, List<String>> brushPairsMap = new LinkedHashMap<>();
            brushPairsMap.put("EW0810", new ArrayList<>(Arrays.asList("EW0810-W,-K", "トータルケアブラシ")));
            brushPairsMap.put("EW0800", new ArrayList<>(Arrays.asList("EW0800-W,-K", "極細毛ブラシ(コンパクト)")));
            brushPairsMap.put("EW0801", new ArrayList<>(Arrays.asList("EW0801-W,-K", "極細毛ブラシ(ラージ)")));
            brushPairsMap.put("EW0820", new ArrayList<>(Arrays.asList("EW0820-W,-K", "クリーン&ホワイトブラシ")));
            brushPairsMap.put("EW0861", new ArrayList<>(Arrays.asList("EW0861-W", "極細毛ポイント磨きブラシ")));
            brushPairsMap.put("EW0860", new ArrayList<>(Arrays.asList("EW0860-W", "ポイント磨きブラシ")));
            brushPairsMap.put("EW0941", new ArrayList<>(Arrays.asList("EW0941-W", "舌クリーニングブラシ")));
            brushPairsMap.put("EW09104C", new ArrayList<>(Arrays.asList("EW09104C-W", "山切りブラシVヘッド")));
            brushPairsMap.put("", new ArrayList<>(Arrays.asList("", "その他")));

            // index of the brush type, used to offset the notification ids
            int brushPairsNum = 0;
            // Finds the index of the first key, in insertion order, that the brush number
            // contains. For example, "EW0820-W" skips three keys and gets 3. The empty last key is
            // contained in every string, so an unmatched number gets 8.
            for (String key : brushPairsMap.keySet()) {
                if (brushName.contains(key)) {
                    for (int i=0; i<brushPairsMap.get(key).size(); i+=1) {
                        if(i==1) {
                            String brushBrandName = brushPairsMap.get(key).get(1);
                        }
                    }
                    break;
                } else {
                    brushPairsNum+=1;
                }
            }

            long useDays = 0;
            int notifyStartDay = 0;
            String replaceDetlTitle = "";

            AlarmScheduler alarmScheduler = new AlarmScheduler(brushManager.context);
            // Both times are passed in seconds; useDays is the day count from the chosen start to
            // now.
            useDays = DateUtil.daysBetween((time/1000), (System.currentTimeMillis()/1000));
            replaceDetlTitle = brushManager.context.getString(R.string.jalvivo_notification_deterioration_title);
            // deterioration notice after 29 days of use, repeated every 30 days
            if (brushManager.checkerBrushNumbers.contains(brushName)) {
                // From 29 days on, the start value is the days left to the next 30-day step:
                // useDays 45 gives 30 - 46 % 30 = 14, and 29 or 59 give 30. An extra alarm with
                // day value 0 and id 500 plus the index is also set.
                if( useDays >= 29) {
                    notifyStartDay = 30 - ((int) useDays + 1) % 30;
                    alarmScheduler.scheduleAlarm(0, 500+brushPairsNum, replaceDetlTitle, brushName);
                }else {
                    // Before that, the value is the days until day 29; 10 days used gives 19.
                    notifyStartDay = (int)(29 - useDays);
                }
                // Since the index runs 0 to 8, ids 200 to 208 and 500 to 508 keep each brush
                // type's alarms apart.
                alarmScheduler.scheduleAlarm(notifyStartDay, 200+brushPairsNum, replaceDetlTitle, brushName);
            }
            replaceDetlTitle = brushManager.context.getString(R.string.jalvivo_notification_change_title);
            // change notice after 90 days of use, repeated every 7 days
            if( useDays >= 90) {
                // From 90 days on, the value is the days to the next 7-day step: useDays 95 gives
                // 7 - 5 = 2, and 90 gives 7. An extra day-0 alarm uses id 600 plus the index.
                notifyStartDay = 7 - ((int) useDays - 90) % 7;
                alarmScheduler.scheduleAlarm(0, 600 + brushPairsNum, replaceDetlTitle, brushName);
            }else{
                // Before day 90 the value is the days remaining; 60 days used gives 30.
                notifyStartDay = (int)(90-useDays);
            }
            alarmScheduler.scheduleAlarm(notifyStartDay, 300+brushPairsNum, replaceDetlTitle, brushName);
        }

        // Runs whether or not reminders are enabled; the three flags are keyed by brush number
        // plus a suffix and reset to false.
        SharedPreferences.Editor editor = brushManager.context.getSharedPreferences("PrefsFile", 0).edit();
        editor.putBoolean(brushManager.getSelectedBrush().getBrushNumber() + "_CHANGE-FLAG", false);
        editor.putBoolean(brushManager.getSelectedBrush().getBrushNumber() + "_CHANGE-FLAG2", false);
        editor.putBoolean(brushManager.getSelectedBrush().getBrushNumber() + "_CHECKER-FLAG", false);
        editor.apply();

        JalviVoActivity activity = brushManager.activity;
        Brush brush = brushManager.getSelectedBrush();
        Objects.requireNonNull(activity);
        ProgressDialogFragment progressDialog = new ProgressDialogFragment();
        progressDialog.show(activity.getSupportFragmentManager(), "JalviVoActivityDialog");
        WebApiManager manager = WebApiManager.INSTANCE;
        manager.setListener(activity);
        // Sends the same millisecond time that was stored locally; the callback receives the
        // activity, the progress dialog, the brush and that time.
        manager.postBrush(brush.getBrushNumber(), time, 0, true, new BrushPostCallback(activity, progressDialog, brush, time));

        // Closes the picker dialog that DoltzActionClickListener stored on the adapter.
        brushManager.dialog.dismiss();
    }

    public DatePickerConfirmListener(BrushCardAdapter brushManager, DatePicker datePicker, BrushCardAdapter.ViewHolder brushItemHolder, Calendar calendar) {
        this.brushManager = brushManager;
        this.datePicker = datePicker;
        this.brushItemHolder = brushItemHolder;
        this.calendar = calendar;
    }
}
