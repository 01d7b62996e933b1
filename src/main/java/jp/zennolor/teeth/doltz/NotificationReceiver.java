/*
 * Posts a reminder notification on the "DoltzNotificationId" channel that opens SplashActivity,
 * after two request-code filters. Code 10 is dropped when the brush-replacement preference is off;
 * otherwise it sets a flag to show the change dialog. Codes 1000 to 1999 are coupons and are
 * dropped once their expiry time has passed. After posting, the entry for this request code is
 * removed from the "FollowUp" preferences. Every notification uses the same id, so a new reminder
 * replaces the previous one.
 */
package jp.zennolor.teeth.doltz;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import app.brushing.FollowUpNotifier;

import com.panasonic.oraldoltz.R;

import util.PreferenceUtils;

import java.util.Calendar;

import jp.zennolor.teeth.doltz.activity.SplashActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

import androidx.core.app.NotificationCompat;

/**
 * リマインド通知設定の定義
 */

public class NotificationReceiver extends BroadcastReceiver {

    // Broadcast通知の受信
    @Override
    public final void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int requestCode = intent.getIntExtra("notificationRequestCode", 0);
        SharedPreferences sharedPreferences = context.getSharedPreferences("FollowUp", Context.MODE_PRIVATE);
        // The key is removed only at the end, so an early return leaves the entry for this request
        // code in "FollowUp".
        String key = PreferenceUtils.buildKey("notificationRequestCode", requestCode);
        if (requestCode == 10) {
            SharedPreferences preferences = context.getSharedPreferences("jp.zennolor.teeth.doltz", Context.MODE_PRIVATE);
            boolean preChangeNotification = preferences.getBoolean("BrushReplaceTimeNotify", true);
            if(preChangeNotification) {
                // The dialog flag is written to ApplicationCustom.prefs, a different store from
                // the one the preference was just read from.
                PreferenceUtils.putBoolean(ApplicationCustom.prefs, "isShowBrushChangeDialog", true);
            }else{
                return;
            }
        }
        if(requestCode >= 1000 && requestCode <= 1999){
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            Calendar expireSeconds =  Calendar.getInstance();
            // A missing expiry extra gives time 0, so the comparison below always treats the
            // coupon as expired and skips it.
            expireSeconds.setTimeInMillis(intent.getLongExtra("notificationCouponExpireAt", 0));
            if(now.compareTo(expireSeconds) >= 0){
                return;
            }
        }
        String title = context.getString(R.string.app_name);
        String message = intent.getStringExtra("notificationMessage");
        FollowUpNotifier.getInstance(context);
        // The channel importance is fixed at creation time. Later changes to these settings are
        // ignored for an existing channel id, apart from the name and description.
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel notificationChannel = new NotificationChannel(
                "DoltzNotificationId",
                title,
                importance);
        notificationChannel.setDescription(message);
        notificationChannel.enableVibration(false);
        notificationChannel.canShowBadge();
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.BLUE);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setShowBadge(true);
        notificationManager.createNotificationChannel(notificationChannel);

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setClassName(context.getPackageName(), SplashActivity.class.getName());
        PendingIntent pendingIntent;
        // FLAG_IMMUTABLE is required from Android 12. FLAG_CANCEL_CURRENT drops any earlier
        // PendingIntent with the same request code before the new one is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent
                    .getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent
                    .getActivity(context, requestCode, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "DoltzNotificationId");
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setSmallIcon(R.drawable.android_small);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setWhen(System.currentTimeMillis());
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(message);
        notificationBuilder.setStyle(style);

        // The id is the app_name resource constant for every request code, so each reminder
        // replaces whichever one is still shown.
        notificationManager.notify(R.string.app_name, notificationBuilder.build());
        // apply() writes asynchronously, after the notification has already been posted.
        sharedPreferences.edit().remove(key).apply();
    }
}
