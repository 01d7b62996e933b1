/*
 * Schedules six follow-up notifications at 20:00 on fixed days after first use, each broadcast to
 * NotificationReceiver with a message picked by step index, and records each step's day in the
 * "FollowUp" preferences. Step index i serves at once as request code, message selector and key
 * suffix, and getMessage covers indexes 0 to 5 only. It also computes the whole calendar days
 * elapsed since first use.
 */
package app.brushing;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.panasonic.oraldoltz.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import util.PreferenceUtils;
import jp.zennolor.teeth.doltz.NotificationReceiver;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public final class FollowUpNotifier {

    public Context context;
    @SuppressLint("StaticFieldLeak")
    public static FollowUpNotifier instance;
    /**
     * The offsets add up: first use plus 1, 2, 9, 16, 23 and 30 days, matching the 2nd, 3rd, 10th,
     * 17th, 24th and 31th day messages when first use counts as day 1.
     */
    public final int[] dayOffsets = new int[]{1, 1, 7, 7, 7, 7};

    public FollowUpNotifier(Context context) {
        this.context = context;
    }

    public final void scheduleFollowUps() {
        Calendar startDate = Calendar.getInstance();
        // With no stored first-use time, the default 0 starts the count at the epoch.
        startDate.setTimeInMillis(ApplicationCustom.prefs.getLong("firstTimeMillis", 0));
        SharedPreferences followUpPrefs = context.getSharedPreferences("FollowUp", 0);
        DateFormat dateFormat = new SimpleDateFormat("yyyy/M/d", Locale.JAPAN);

        // Offsets accumulate on the same calendar, one notification per step at 20:00
        for (int i = 0; i < dayOffsets.length; ++i) {
            startDate.add(5, dayOffsets[i]);
            // The time is set after adding days, so every step lands on 20:00:00.000 whatever the
            // time of day of first use.
            startDate.set(11, 20);
            startDate.set(12, 0);
            startDate.set(13, 0);
            startDate.set(14, 0);

            Intent intent = new Intent(context, NotificationReceiver.class);
            intent.putExtra("notificationRequestCode", i);
            intent.putExtra("notificationMessage", getMessage(i));

            PendingIntent pendingIntent = createPendingIntent(context, i, intent);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Returning here leaves this step and all later steps unscheduled and unrecorded.
            if (alarmManager == null) {
                return;
            }

            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    startDate.getTimeInMillis(),
                    pendingIntent
            );

            // Stores the trigger day as year/month/day without zero padding, under a key derived
            // from the step index.
            followUpPrefs.edit().putString(
                    PreferenceUtils.buildKey("notificationRequestCode", i),
                    dateFormat.format(startDate.getTime())
            ).apply();
        }
    }

    /**
     * Lazily creates one shared instance; the context passed on later calls is ignored.
     */
    public static FollowUpNotifier getInstance(Context context) {
        if (instance == null) {
            instance = new FollowUpNotifier(context);
        }
        return instance;
    }

    public final PendingIntent createPendingIntent(Context context, int requestCode, Intent intent) {
        // API level 31 and above gets a different flag value than older versions.
        int flags = Build.VERSION.SDK_INT >= 31 ? 1140850688 : 1073741824;
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    public final int daysSinceFirstUse() {
        Calendar firstCalendar = Calendar.getInstance();
        firstCalendar.setTimeInMillis(ApplicationCustom.prefs.getLong("firstTimeMillis", 0));
        // Setting AM_PM, milliseconds, seconds, minutes and the 12-hour HOUR field to zero
        // truncates the time to local midnight; the same is done for today below.
        firstCalendar.set(9, 0);
        firstCalendar.set(14, 0);
        firstCalendar.set(13, 0);
        firstCalendar.set(12, 0);
        firstCalendar.set(10, 0);
        long firstDaySeconds = firstCalendar.getTimeInMillis() / 1000;

        Calendar todayCalendar = Calendar.getInstance();
        todayCalendar.setTimeInMillis(System.currentTimeMillis());
        todayCalendar.set(9, 0);
        todayCalendar.set(14, 0);
        todayCalendar.set(13, 0);
        todayCalendar.set(12, 0);
        todayCalendar.set(10, 0);
        long todaySeconds = todayCalendar.getTimeInMillis() / 1000;

        // Rounding absorbs 23- or 25-hour days around daylight-saving changes. For example, first
        // use yesterday at 15:00 and now 09:00 give midnights 86400 seconds apart, so the result
        // is 1.
        return (int) Math.round((todaySeconds - firstDaySeconds) / 86400.0);
    }

    public final String getMessage(int index) {
        int resId;
        switch (index) {
            case 0:
                resId = R.string.notification_message_2nd_day;
                return context.getString(resId);
            case 1:
                resId = R.string.notification_message_3rd_day;
                return context.getString(resId);
            case 2:
                resId = R.string.notification_message_10th_day;
                return context.getString(resId);
            case 3:
                resId = R.string.notification_message_17th_day;
                return context.getString(resId);
            case 4:
                resId = R.string.notification_message_24th_day;
                return context.getString(resId);
            case 5:
                resId = R.string.notification_message_31th_day;
                return context.getString(resId);
            // Indexes outside 0 to 5 yield a null message.
            default:
                return null;
        }
    }
}
