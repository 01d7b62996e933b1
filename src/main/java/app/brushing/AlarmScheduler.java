/*
 * Schedules and cancels exact alarms that broadcast to LocalNotificationReceiver, with one
 * PendingIntent per notification id. scheduleAlarm derives the trigger time from the id's hundreds
 * digit. For ids 500–699 it sets an alarm only once per id, guarded by an entry in the
 * "AlarmPrefs" store that resetAlarm can clear. The reschedule methods cancel or reset before
 * scheduling again.
 */
package app.brushing;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

import jp.zennolor.teeth.doltz.LocalNotificationReceiver;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public final class AlarmScheduler {

    public Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    /**
     * Extras take no part in PendingIntent matching, so the intent rebuilt here with null extras
     * still finds the alarm set under this id.
     */
    public final void cancelAlarm(int notificationId) {
        ((AlarmManager) this.context.getSystemService("alarm")).cancel(createAlarmIntent(notificationId, null, null));
    }

    /**
     * Removing the entry lets scheduleAlarm set an alarm again for ids 500–699.
     */
    public final void resetAlarm(int requestCode, boolean resetEntry) {
        if (resetEntry) {
            SharedPreferences sharedPreferences = this.context.getSharedPreferences("AlarmPrefs", 0);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove("alarm_date_" + requestCode);
            editor.apply();
        }
        cancelAlarm(requestCode);
    }

    public final PendingIntent createAlarmIntent(int notificationId, String message, String brushNumber) {
        Intent intent = new Intent(this.context, LocalNotificationReceiver.class);
        intent.putExtra("notification_id", notificationId);
        intent.putExtra("message", message);
        intent.putExtra("brushNumber", brushNumber);
        // The id doubles as request code, which gives each id its own PendingIntent.
        return PendingIntent.getBroadcast(this.context, notificationId, intent, 201326592);
    }

    public final void rescheduleAlarm(int dayOffset, int notificationId, String message, String brushNumber) {
        cancelAlarm(notificationId);
        scheduleAlarm(dayOffset, notificationId, message, brushNumber);
    }

    public final void rescheduleAlarmWithReset(int dayOffset, int notificationId, String message, String brushNumber, boolean resetEntry) {
        resetAlarm(notificationId, resetEntry);
        scheduleAlarm(dayOffset, notificationId, message, brushNumber);
    }

    @SuppressLint("ScheduleExactAlarm")
    public final void scheduleAlarm(int dayOffset, int notificationId, String message, String brushNumber) {
        AlarmManager alarmManager = (AlarmManager) this.context.getSystemService("alarm");
        PendingIntent pendingIntent = createAlarmIntent(notificationId, message, brushNumber);

        long triggerTime = System.currentTimeMillis();
        // The hundreds digit of the id selects the kind of notification
        int id = notificationId / 100;

        // Ids below 500 fire at 20:00:00 local time, dayOffset days from today; for example, id
        // 105 with dayOffset 1 gives tomorrow at 20:00.
        if (id < 5) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(11, 20);
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            calendar.add(5, dayOffset);
            triggerTime = calendar.getTimeInMillis();
            // Ids 300–499 are staggered: id 305 gives 3 and fires 10 seconds after 20:00, while id
            // 420 gives 4 and fires 20 seconds after.
            if (id > 2) {
                triggerTime += (id - 2) * 10 * 1000L;
            }
        }

        // Ids 500–599 ignore dayOffset and fire 10 seconds from now; ids 600 and up fire at the
        // current time.
        if (id == 5) {
            triggerTime += 10000L;
        }

        SharedPreferences prefs = this.context.getSharedPreferences("AlarmPrefs", 0);
        // The stored value is the id itself, so a match means this id was already scheduled, and
        // -1 means it was not.
        int previousId = prefs.getInt("alarm_date_" + notificationId, -1);

        if (id != 5 && id != 6) {
            alarmManager.setExact(0, triggerTime, pendingIntent);
        } else {
            if (previousId != notificationId) {
                alarmManager.setExact(0, triggerTime, pendingIntent);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("alarm_date_" + notificationId, notificationId);

                editor.apply();
            } else if (ApplicationCustom.prefs.getBoolean("INSTANT_NOTIFICATION_NG", false)) {
                // A repeat is allowed when the app-wide flag is set, and the flag is then cleared
                // so that only one repeat passes.
                alarmManager.setExact(0, triggerTime, pendingIntent);
                ApplicationCustom.prefs.edit().putBoolean("INSTANT_NOTIFICATION_NG", false).apply();
            }
        }
    }
}
