/*
 * Receives a scheduled broadcast, optionally posts a high-priority notification that opens
 * MainActivity, then decodes the notification id into a category (the hundreds) and a product
 * index (the last two digits) to decide the follow-up work. Depending on the category, it writes
 * induction and notification records into InductionStore and NotificationStore, dated either some
 * days ahead at 20:00 or from the current moment. For most categories it then asks AlarmScheduler
 * to re-arm the alarm. The "BrushReplaceTimeNotify" preference gates the posted notification and
 * the category 1 store entry, but not the rescheduling. Every store is fetched with getInstance
 * and loaded before items are added.
 */
package jp.zennolor.teeth.doltz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.brushing.AlarmScheduler;
import app.brushing.InductionData;
import app.brushing.InductionStore;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;

import com.panasonic.oraldoltz.R;

import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

/**
 * プロダクト毎のローカル通知設定の定義<br>
 * プロダクト毎のインタークションデータの設定、NotificationStore、InductionStoreに値をadd
 * プロダクト毎のローカル通知を定義
 */

public class LocalNotificationReceiver extends BroadcastReceiver {

    // Broadcast通知の受信

    /**
     * 受け取ったpendingIntentにより、ローカル通知を実施する
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        // The builder and the channel created below share this id, so the notification is posted
        // on the channel that this method registers.
        String channelId = "NOTIFICATION_LOCAL";
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // When the extra is absent this is 0, which gives category 0 and product index 0
        // ("EW0810"); that goes to the default branch and reschedules 7 days out.
        int notificationId = intent.getIntExtra("notification_id",0);
        String msg = intent.getStringExtra("message");
        // プロダクトコードの定義
        Map<Integer, String> productMap = new LinkedHashMap<Integer, String>() {{
            // Keys are the product index taken from notificationId % 100. Any index outside 0 to 8
            // resolves to the "Product not found" fallback below, and that string is then used as
            // the product code in store entries and in the reschedule.
            put(0, "EW0810");
            put(1, "EW0800");
            put(2, "EW0801");
            put(3, "EW0820");
            put(4, "EW0861");
            put(5, "EW0860");
            put(6, "EW0941");
            put(7, "EW09104C");
            put(8, "EW-OTHER");
        }};

        // Tells the launched activity which notification id opened it and that the launch came
        // from this receiver.
        notificationIntent.putExtra("notification_id_receive", notificationId);
        notificationIntent.putExtra("receive_flag", true);


        // Using notificationId as the request code keeps PendingIntents for different ids
        // distinct. FLAG_UPDATE_CURRENT refreshes the extras of an existing one with the same id,
        // and FLAG_IMMUTABLE is required from Android 12.
        PendingIntent contentIntent = PendingIntent.getActivity(context,
                notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String title = context.getString(R.string.app_name);
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.android_small);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setContentIntent(contentIntent);
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationChannel channel;
        // Registering a channel id that already exists updates only its name and description, so
        // the channel description ends up as the message of the latest broadcast.
        channel = new NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(msg);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.createNotificationChannel(channel);
        // 置き換え時期通知がONの場合
        boolean preChangeNotification = ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true);
        // The preference only suppresses posting. All the scheduling and storing below still runs
        // when it is off, except in category 1.
        if(preChangeNotification) {
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
            Notification notification = builder.build();
            notificationManagerCompat.notify(notificationId, notification);
        }

        AlarmScheduler alarmScheduler = new AlarmScheduler(context);
        // Example: id 305 gives category 3 and product index 5 ("EW0860"), so a CHANGE entry is
        // scheduled 7 days ahead and the alarm is re-armed for 7 days.
        int category = notificationId / 100;
        int productIdInInt = notificationId % 100;
        String productCode = productMap.getOrDefault(productIdInInt, "Product not found");
        int duration;
        switch (category) {
            case 3:
                scheduleBrushNotification(productCode, 7, context, "CHANGE");
                duration = 7;    // リピートアラーム登録（７日後）
                break;

            // The checker reminder is pushed 30 days ahead and the alarm repeats on the same
            // 30-day interval.
            case 2:
                scheduleBrushNotification(productCode, 30, context, "CHECKER");
                duration = 30;    // 呼び出す時間：１か月後
                break;

            // Categories 5 and 6 record entries dated now and return, so no alarm is re-armed for
            // them.
            case 5:
                showNotification(productCode, context, "CHECKER");
                return;

            case 6:
                showNotification(productCode, context, "CHANGE");
                return;

            // Category 4 does nothing and also skips the reschedule.
            case 4:
                return;

            // The store entry runs from 20:00 today to 20:00 six days later. The time is set to
            // 20:00 even if that moment has already passed today. The 7-day reschedule happens
            // whether or not the preference is on.
            case 1:
                if(preChangeNotification) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.set(Calendar.HOUR_OF_DAY, 20);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    long startTime = calendar.getTimeInMillis();

                    calendar.add(Calendar.DATE, 6);
                    long endTime = calendar.getTimeInMillis();

                    NotificationStore notificationStore = NotificationStore.getInstance(context);
                    NotificationItem item = new NotificationItem("my_doltz_notification", 7,
                            context.getString(R.string.jalvivo_notification_try), context.getString(R.string.induction_brush_change_content), "",
                            String.valueOf(endTime), false, String.valueOf(startTime), String.valueOf(startTime), "", "", "");
                    // writeLocked is cleared before load and add, in the same order the helper
                    // methods use. This branch calls add rather than addIfAbsent.
                    notificationStore = NotificationStore.getInstance(context);
                    notificationStore.writeLocked = false;
                    notificationStore.load(context);
                    notificationStore.add(item);
                }
                duration = 7;
                break;
            default:
                duration = 7;
                break;
        }

        // duration is in days and comes from the matching branch. The alarm keeps the same id,
        // message and product code, so the next broadcast decodes to the same category and
        // product.
        alarmScheduler.rescheduleAlarm(duration, notificationId, msg, productCode);
    }

    /**
     * ブラシ通知タイムアウト呼び出し、インダクションデータに値の保存を実施する
     */
    public final void scheduleBrushNotification(String productCode, int duration, Context context, String notificationFirst) {
        // The record dates are built first and shared by both branches. notificationFirst selects
        // the induction type (1 for CHECKER, 2 for CHANGE), the channel id suffix and the title
        // and text resources.
        NotificationItem item = null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The days are added before the clock fields are set, so the start is 20:00 on the day
        // that is duration days ahead. For example, a call at 22:00 with duration 7 starts at
        // 20:00 seven calendar days later.
        calendar.add(Calendar.DATE, duration);
        calendar.set(Calendar.HOUR_OF_DAY, 20);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long startTime = calendar.getTimeInMillis();

        // The end is six days after the start, so each entry covers a seven-day window.
        calendar.add(Calendar.DATE, 6);
        long endTime = calendar.getTimeInMillis();

        InductionData inductionData;
        InductionStore inductionStore;
        if (notificationFirst.equals("CHECKER")) {
            // Example: product "EW0860" gives the id "EW0860_brush_check", which is used both as
            // the induction id and as the notification id.
            String channelId = productCode + "_brush_check";
            inductionData = new InductionData(channelId,
                    1,
                    String.valueOf(startTime), productCode, false
            );
            item = new NotificationItem(channelId, 7,
                    context.getString(R.string.induction_brush_checker_title), context.getString(R.string.induction_brush_checker_content), "",
                    String.valueOf(endTime), false,
                    String.valueOf(startTime), String.valueOf(startTime), "", "", "");
            inductionStore = InductionStore.getInstance(context);
            inductionStore.load(context);
            inductionStore.addItem(inductionData);

        } else if (notificationFirst.equals("CHANGE")) {
            String channelId = productCode + "_brush_change";
            inductionData = new InductionData(channelId,
                    2,
                    String.valueOf(startTime), productCode, false
            );
            item = new NotificationItem(channelId, 7,
                    context.getString(R.string.jalvivo_notification_change_title), context.getString(R.string.jalvivo_notification_change_1_text), "",
                    String.valueOf(endTime), false,
                    String.valueOf(startTime), String.valueOf(startTime), "", "", "");
            inductionStore = InductionStore.getInstance(context);
            inductionStore.load(context);
            inductionStore.addItem(inductionData);
        }

        // The notification item goes through addIfAbsent, so repeated alarms for the same product
        // do not stack duplicate entries if the store matches on these fields.
        NotificationStore notificationStore = NotificationStore.getInstance(context);
        notificationStore.writeLocked = false;
        notificationStore.load(context);
        notificationStore.addIfAbsent(item);
    }

    /**
     * インタークションデータの保存及びノティフィケーションの表示
     */
    public final void showNotification(String productCode, Context context, String notificationFirst) {
        // Unlike scheduleBrushNotification, the window starts now rather than at 20:00, and the
        // induction types are 4 for CHECKER and 5 for CHANGE.
        InductionData inductionData = null;
        NotificationItem item = null;

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long startTime = calendar.getTimeInMillis();

        calendar.add(Calendar.DATE, 6);
        long endTime = calendar.getTimeInMillis();

        if (notificationFirst.equals("CHECKER")) {
            String channelId = productCode + "_brush_check";
            inductionData = new InductionData(channelId,
                    4,
                    String.valueOf(startTime), productCode, false
            );
            item = new NotificationItem(channelId, 7,
                    context.getString(R.string.induction_brush_checker_title), context.getString(R.string.induction_brush_checker_content), "",
                    String.valueOf(endTime), false,
                    String.valueOf(startTime), String.valueOf(startTime), "", "", "");
        } else if (notificationFirst.equals("CHANGE")) {
            // For CHANGE the induction id is the bare product code, while the notification item
            // below uses the "_brush_change" suffix.
            inductionData = new InductionData(productCode,
                    5,
                    String.valueOf(startTime), productCode, false
            );
            String channelId = productCode + "_brush_change";
            item = new NotificationItem(channelId, 7,
                    context.getString(R.string.jalvivo_notification_change_title), context.getString(R.string.jalvivo_notification_change_1_text), "",
                    String.valueOf(endTime), false,
                    String.valueOf(startTime), String.valueOf(startTime), "", "", "");
        }

        // The notification record is written before the induction record. Both stores are loaded
        // first so the additions go onto the persisted contents.
        NotificationStore notificationStore = NotificationStore.getInstance(context);
        notificationStore.writeLocked = false;
        notificationStore.load(context);
        notificationStore.addIfAbsent(item);

        InductionStore inductionStore = InductionStore.getInstance(context);
        inductionStore.load(context);
        inductionStore.addItem(inductionData);
    }
}
