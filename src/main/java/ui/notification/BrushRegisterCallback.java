/*
 * Handles the brush-registration API response for JalviVoFragment, using the registration time,
 * brush name and product code given at construction. A successful body runs a fixed sequence: hide
 * progress, show a message-only dialog, clear the isJalviVoUsed preference, mark the date in
 * CalendarStorage, then schedule alarms and store reminder entries timed from registeredAt.
 * Reminder entries go through the NotificationStore and InductionStore singletons, which are also
 * assigned to JalviVoFragment's static fields on every use. The failure and error paths only hide
 * progress and show an alert whose listener does nothing on click.
 */
package ui.notification;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import retrofit2.Response;
import analytics.AnalyticsTracker;
import app.brushing.AlarmScheduler;
import app.brushing.CalendarStorage;
import app.brushing.InductionData;
import app.brushing.InductionStore;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostBrushRes;

/**
 * ブラシ登録APIのコールバック処理
 */
public final class BrushRegisterCallback implements WebApiManager.ResponseCallback<PostBrushRes> {

    public final JalviVoFragment fragment;
    /**
     * Epoch milliseconds of the registration; every day count and reminder date in this class is
     * measured from it.
     */
    public final Long registeredAt;
    /**
     * Searched for the map keys to pick the offset added to the scheduler's second argument, and
     * passed as the alarm text.
     */
    public final String brushName;
    /**
     * Prefixes the reminder IDs and decides, through fragment.knownProductCodes, whether a check
     * reminder is set.
     */
    public final String brushCode;

    public BrushRegisterCallback(JalviVoFragment fragment, Long registeredAt, String brushName, String brushCode) {
        this.fragment = fragment;
        this.registeredAt = registeredAt;
        this.brushName = brushName;
        this.brushCode = brushCode;
    }

    /**
     * Runs only on a non-null body. It shows a 3-second confirmation, records the change date and
     * reschedules the check and change reminders. It then shows awarded points or leaves the
     * screen. A null body only hides progress.
     */
    @Override
    public void onSuccess(Response<PostBrushRes> response) {
        // Progress is hidden before the body check, so it goes away whether or not a body arrived.
        fragment.showProgress(false);
        if (response.body() != null) {
            // The analytics event is logged only when a body is present.
            AnalyticsTracker.getInstance(fragment.getContext()).logEvent("SET_BRUSH_REGIST", "");
            Fragment host = fragment;
            String statusMessage = host.getString(R.string.register_text);

            LayoutInflater inflater = host.getLayoutInflater();
            AlertDialog dialog;
            View dialogLayout;
            Button positiveButton;
            Button negativeButton;
            Button closeButton;
            TextView textView;
            dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);
            positiveButton = (Button) dialogLayout.findViewById(R.id.btn_positive);
            negativeButton = (Button) dialogLayout.findViewById(R.id.btn_negative);
            closeButton = (Button) dialogLayout.findViewById(R.id.btn_close);
            textView = (TextView) dialogLayout.findViewById(R.id.txt_dialog_message);
            textView.setText(statusMessage);

            // With all three buttons gone and cancelling disabled, nothing in this dialog lets the
            // user close it; the only later code that touches it is the runnable posted below.
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            textView.setTypeface(null, Typeface.BOLD);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogLayout.getContext());
            builder.setView(dialogLayout);
            builder.setCancelable(false);
            dialog = builder.create();
            dialog.show();

            // The no-argument Handler is bound to the calling thread's looper, so the posted
            // runnable runs on that thread 3000 ms later.
            Handler handler = new Handler();
            Runnable runnable = new DismissDialogRunnable(dialog);
            handler.postDelayed(runnable, 3000);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so later reads in this process already see false.
            SharedPreferences.Editor editor = ApplicationCustom.prefs.edit();
            editor.putBoolean("isJalviVoUsed", false);
            editor.apply();

            AlarmScheduler scheduler = new AlarmScheduler(fragment.getContext());

            // This call runs on the same scheduler before any of the scheduleAlarm calls below.
            scheduler.cancelAlarm(100);

            // LinkedHashMap keeps the put order, so the keys are tested in that order and iCnt
            // reflects each key's position in it.
            Map<String, List<String>> jalviVoBrushs = new LinkedHashMap<String, List<String>>();
            jalviVoBrushs.put("EW0810", new ArrayList<>(Arrays.asList("EW0810-W,-K", "\u30c8\u30fc\u30bf\u30eb\u30b1\u30a2\u30d6\u30e9\u30b7")));
            jalviVoBrushs.put("EW0800", new ArrayList<>(Arrays.asList("EW0800-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30b3\u30f3\u30d1\u30af\u30c8)")));
            jalviVoBrushs.put("EW0801", new ArrayList<>(Arrays.asList("EW0801-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30e9\u30fc\u30b8)")));
            jalviVoBrushs.put("EW0820", new ArrayList<>(Arrays.asList("EW0820-W,-K", "\u30af\u30ea\u30fc\u30f3&\u30db\u30ef\u30a4\u30c8\u30d6\u30e9\u30b7")));
            jalviVoBrushs.put("EW0861", new ArrayList<>(Arrays.asList("EW0861-W", "\u6975\u7d30\u6bdb\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
            jalviVoBrushs.put("EW0860", new ArrayList<>(Arrays.asList("EW0860-W", "\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
            jalviVoBrushs.put("EW0941", new ArrayList<>(Arrays.asList("EW0941-W", "\u820c\u30af\u30ea\u30fc\u30cb\u30f3\u30b0\u30d6\u30e9\u30b7")));
            jalviVoBrushs.put("EW09104C", new ArrayList<>(Arrays.asList("EW09104C-W", "\u5c71\u5207\u308a\u30d6\u30e9\u30b7V\u30d8\u30c3\u30c9")));
            jalviVoBrushs.put("", new ArrayList<>(Arrays.asList("", "その他")));
            int iCnt = 0;
            // The registration date is marked as a brush change before the notification preference
            // is checked, and regardless of its value.
            Date date = new Date(registeredAt);
            Calendar calendarData = Calendar.getInstance();
            calendarData.setTime(date);
            CalendarStorage calendarStorage = new CalendarStorage(fragment.getContext());
            calendarStorage.markBrushChange(calendarData);
            // iCnt ends as the position of the first key that brushName contains, and the loop
            // stops there; for example, a name containing the third key gives iCnt = 2, so the
            // scheduler's second argument becomes 202, 302, 502 or 602.
            for (String key : jalviVoBrushs.keySet()) {
                if (brushName.contains(key)) {
                    for (int i = 0; i < jalviVoBrushs.get(key).size(); i++) {
                        String jalviVo;
                        if (i == 1) {
                            jalviVo = jalviVoBrushs.get(key).get(1);
                        }
                    }
                    break;
                } else {
                    iCnt++;
                }
            }

            // A preference that was never set counts as on, so reminders are scheduled by default;
            // when it is off, no alarm or stored entry is created.
            if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
                long millis = System.currentTimeMillis();
                Date currentDate = new Date(millis);

                Date prevDate = new Date(registeredAt);
                long diff = currentDate.getTime() - prevDate.getTime();
                // Whole days since registration, truncated by integer division; 45.8 elapsed days
                // gives 45.
                int diffDays = (int) (diff / (1000 * 60 * 60 * 24));

                // Check reminders are set only for codes in fragment.knownProductCodes; the change
                // reminders further down have no such condition.
                String doterirationTitle = fragment.rootView.getContext().getString(R.string.jalvivo_notification_deterioration_title);
                // 劣化度通知設定
                if (fragment.knownProductCodes.contains(brushCode)) {
                    // 30日以上経過している場合、30日単位で通知設定する。
                    if (diffDays >= 30) {
                        // Past 30 days, the next check falls on the first day after today of the
                        // form 30k - 1. For diffDays 45, days = 30 - (46 % 30) = 14, giving day
                        // 59; for diffDays 59, days = 30, giving day 89. The alarm itself gets 0
                        // and 500 + iCnt.
                        int period = 30;
                        // 最後に変更してから、次の変換のタイミングまでの日数を算出する。
                        int days = period - ((diffDays + 1) % (period));
                        // 通知を保存する。
                        scheduler.scheduleAlarm(0, 500 + iCnt, doterirationTitle, this.brushName);
                        // 通知を記録する。
                        if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)
                                && fragment.knownProductCodes.contains(brushCode)) {
                            // Every registration of one code yields the same ID, and the
                            // _brush_check suffix keeps it apart from the change reminder's ID.
                            String notificationId = brushCode + "_brush_check";
                            Calendar notifyCalendar = Calendar.getInstance();
                            notifyCalendar.setTimeInMillis(registeredAt);
                            // Start is registeredAt plus days + diffDays days at 20:00:00.000
                            // local time, and the end is set six days after that start.
                            notifyCalendar.add(Calendar.DATE, days + diffDays);
                            notifyCalendar.set(Calendar.HOUR_OF_DAY, 20);
                            notifyCalendar.set(Calendar.MINUTE, 0);
                            notifyCalendar.set(Calendar.SECOND, 0);
                            notifyCalendar.set(Calendar.MILLISECOND, 0);
                            long startMillis = notifyCalendar.getTimeInMillis();
                            notifyCalendar.add(Calendar.DATE, 6);
                            long endMillis = notifyCalendar.getTimeInMillis();
                            NotificationItem item = new NotificationItem(notificationId, 7,
                                    fragment.getString(R.string.induction_brush_checker_title),
                                    fragment.getString(R.string.induction_brush_checker_content), "", String.valueOf(endMillis),
                                    false, String.valueOf(startMillis), String.valueOf(startMillis), "", "", "");
                            NotificationStore store = NotificationStore.getInstance(fragment.getContext());
                            JalviVoFragment.notificationStore = store;
                            // loaded is reset before load(), and the item is then added to the
                            // store just loaded. The static store fields on JalviVoFragment are
                            // replaced on every call.
                            store.loaded = false;
                            store.load(fragment.getContext());
                            JalviVoFragment.notificationStore.add(item);
                            // The entry reuses the notification's ID and start time; the second
                            // argument is 1 for check entries and 2 for change entries.
                            InductionData data = new InductionData(notificationId, 1, String.valueOf(startMillis), brushCode, false);
                            (JalviVoFragment.inductionStore = InductionStore.getInstance(fragment.getContext())).load(fragment.getContext());
                            JalviVoFragment.inductionStore.addItem(data);
                        }
                    } else {
                        // 30日未満の場合、登録から29日後に通知設定をする。
                        if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)
                                && fragment.knownProductCodes.contains(brushCode)) {
                            // Under 30 days, the check entry always starts at registeredAt + 29
                            // days at 20:00, whatever diffDays is.
                            String notificationId = brushCode + "_brush_check";
                            Calendar notifyCalendar = Calendar.getInstance();
                            notifyCalendar.setTimeInMillis(registeredAt);
                            notifyCalendar.add(Calendar.DATE, 29);
                            notifyCalendar.set(Calendar.HOUR_OF_DAY, 20);
                            notifyCalendar.set(Calendar.MINUTE, 0);
                            notifyCalendar.set(Calendar.SECOND, 0);
                            notifyCalendar.set(Calendar.MILLISECOND, 0);
                            long startMillis = notifyCalendar.getTimeInMillis();
                            notifyCalendar.add(Calendar.DATE, 6);
                            long endMillis = notifyCalendar.getTimeInMillis();
                            NotificationItem item = new NotificationItem(notificationId, 7,
                                    fragment.getString(R.string.induction_brush_checker_title),
                                    fragment.getString(R.string.induction_brush_checker_content), "", String.valueOf(endMillis),
                                    false, String.valueOf(startMillis), String.valueOf(startMillis), "", "", "");
                            NotificationStore store = NotificationStore.getInstance(fragment.getContext());
                            JalviVoFragment.notificationStore = store;
                            store.loaded = false;
                            store.load(fragment.getContext());
                            JalviVoFragment.notificationStore.add(item);
                            InductionData data = new InductionData(notificationId, 1, String.valueOf(startMillis), brushCode, false);
                            (JalviVoFragment.inductionStore = InductionStore.getInstance(fragment.getContext())).load(fragment.getContext());
                            JalviVoFragment.inductionStore.addItem(data);
                        }
                        // The alarm gets 29 - diffDays and 200 + iCnt; for example, diffDays 10
                        // gives 19.
                        int notificationDays = 29;
                        scheduler.scheduleAlarm((notificationDays) - diffDays, 200 + iCnt, doterirationTitle, this.brushName);
                    }
                }

                // The change reminders below apply to every brushCode, unlike the check reminders
                // above.
                String changeTitle = fragment.rootView.getContext().getString(R.string.jalvivo_notification_change_title);

                // ブラシ交換通知設定
                // 90日以上経過している場合、７日単位で通知設定をする。
                if (diffDays >= 90) {
                    // From day 90 on, the next change falls on the first day after today of the
                    // form 90 + 7k. For diffDays 95, days = 7 - (5 % 7) = 2, giving day 97; for
                    // diffDays 90, days = 7, also giving day 97. The alarm gets 0 and 600 + iCnt.
                    int period = 7;
                    // 最後に変更してから、次の変換のタイミングまでの日数を算出する。
                    int days = period - ((diffDays - 90) % (period));
                    // 通知を保存する。
                    scheduler.scheduleAlarm(0, 600 + iCnt, changeTitle, this.brushName);
                    if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
                        // The _brush_change suffix means the check and change entries for one code
                        // never share an ID.
                        String notificationId = brushCode + "_brush_change";
                        Calendar notifyCalendar = Calendar.getInstance();
                        notifyCalendar.setTimeInMillis(registeredAt);
                        // The start day is registeredAt + days + diffDays at 20:00; with diffDays
                        // 95 that is 97 days after registration.
                        notifyCalendar.add(Calendar.DATE, days + diffDays);
                        notifyCalendar.set(Calendar.HOUR_OF_DAY, 20);
                        notifyCalendar.set(Calendar.MINUTE, 0);
                        notifyCalendar.set(Calendar.SECOND, 0);
                        notifyCalendar.set(Calendar.MILLISECOND, 0);
                        long startMillis = notifyCalendar.getTimeInMillis();
                        notifyCalendar.add(Calendar.DATE, 6);
                        long endMillis = notifyCalendar.getTimeInMillis();
                        NotificationItem item = new NotificationItem(notificationId, 7,
                                fragment.getString(R.string.jalvivo_notification_change_title),
                                fragment.getString(R.string.jalvivo_notification_change_1_text), "", String.valueOf(endMillis),
                                false, String.valueOf(startMillis), String.valueOf(startMillis), "", "", "");
                        NotificationStore store = NotificationStore.getInstance(fragment.getContext());
                        JalviVoFragment.notificationStore = store;
                        store.loaded = false;
                        store.load(fragment.getContext());
                        JalviVoFragment.notificationStore.add(item);
                        InductionData data = new InductionData(notificationId, 2, String.valueOf(startMillis), brushCode, false);
                        (JalviVoFragment.inductionStore = InductionStore.getInstance(fragment.getContext())).load(fragment.getContext());
                        JalviVoFragment.inductionStore.addItem(data);
                    }
                } else {
                    // Before day 90, the change entry starts at registeredAt + 90 days at 20:00
                    // and ends six days later.
                    int notificationDays = 90;
                    // １日～８９日までの間の通知設定する。
                    if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
                        String notificationId = brushCode + "_brush_change";
                        Calendar notifyCalendar = Calendar.getInstance();
                        notifyCalendar.setTimeInMillis(registeredAt);
                        notifyCalendar.add(Calendar.DATE, notificationDays);
                        notifyCalendar.set(Calendar.HOUR_OF_DAY, 20);
                        notifyCalendar.set(Calendar.MINUTE, 0);
                        notifyCalendar.set(Calendar.SECOND, 0);
                        notifyCalendar.set(Calendar.MILLISECOND, 0);
                        long startMillis = notifyCalendar.getTimeInMillis();
                        notifyCalendar.add(Calendar.DATE, 6);
                        long endMillis = notifyCalendar.getTimeInMillis();
                        NotificationItem item = new NotificationItem(notificationId, 7,
                                fragment.getString(R.string.jalvivo_notification_change_title),
                                fragment.getString(R.string.jalvivo_notification_change_1_text), "", String.valueOf(endMillis),
                                false, String.valueOf(startMillis), String.valueOf(startMillis), "", "", "");
                        NotificationStore store = NotificationStore.getInstance(fragment.getContext());
                        JalviVoFragment.notificationStore = store;
                        store.loaded = false;
                        store.load(fragment.getContext());
                        JalviVoFragment.notificationStore.add(item);
                        InductionData data = new InductionData(notificationId, 2, String.valueOf(startMillis), brushCode, false);
                        (JalviVoFragment.inductionStore = InductionStore.getInstance(fragment.getContext())).load(fragment.getContext());
                        JalviVoFragment.inductionStore.addItem(data);
                    }
                    // The alarm gets 90 - diffDays and 300 + iCnt; for example, diffDays 10 gives
                    // 80.
                    scheduler.scheduleAlarm((notificationDays) - diffDays, 300 + iCnt, changeTitle, this.brushName);
                }
            }

            // When fragment.registering is set, isSelectMode is switched on before the fragment is
            // left.
            if (fragment.registering) {
                fragment.isSelectMode = true;
            }
            if (response.body() != null) {
                // With a positive award, the points dialog runs on the UI thread and its dismissal
                // calls goBack; otherwise goBack runs 3000 ms later, the same delay used for the
                // confirmation dialog.
                if (response.body().getAwardPoint() > 0) {
                    int awardPoint = response.body().getAwardPoint();
                    fragment.getActivity().runOnUiThread(new AwardPointDialogTask(fragment, awardPoint));
                } else {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            fragment.goBack();
                        }
                    }, 3000);
                }
            } else {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        fragment.goBack();
                    }
                }, 3000);

            }
        }
    }

    @Override
    public void onFailure(CommonErrorRes errorRes) {
        // 通信エラー終了
        fragment.showProgress(false);
        fragment.showAlert(R.string.popupError4, new RegisterFailureClickListener());
    }

    @Override
    public void onError(final Throwable e) {
        // 通信エラー終了
        fragment.showProgress(false);
        // SSL handshake failures get popupError8, and every other throwable gets the
        // network-unavailable message.
        if (e instanceof SSLHandshakeException) {
            fragment.showAlert(R.string.popupError8, new RegisterSslErrorClickListener());
        } else {
            fragment.showAlert(R.string.pointNetworkUnavailable, new RegisterNetworkErrorClickListener());
        }
    }

}
