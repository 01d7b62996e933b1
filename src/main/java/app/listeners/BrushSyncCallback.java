/*
 * Handles the result of a brush-management web request for the data-transfer-finish screen. Every
 * callback first dismisses the progress dialog. Errors and server failures then show an error
 * dialog that is kept in the activity's dialog field. Success stores the brush list on the
 * activity and walks it. For each brush it writes reminder entries into the shared notification
 * and induction stores, and books or cancels alarms through AlarmScheduler, with each alarm id
 * formed from a per-model offset plus a fixed base. It reads the activity's errorCodes, its two
 * reminder offset lists and the BrushReplaceTimeNotify preference.
 */
package app.listeners;

import android.app.Dialog;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

import app.brushing.AlarmScheduler;
import app.brushing.InductionData;
import app.brushing.InductionStore;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;
import app.input.DialogFactory;
import retrofit2.Response;
import jp.zennolor.teeth.doltz.activity.BrushCheckResultActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.JalviVoActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.UsageRecordNotPermittedException;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.GetBrushManagement;
import util.PreferenceUtils;
import ui.notification.ProgressDialogFragment;
import util.DateUtil;

/**
 * The raw types are the untyped ArrayList, LinkedHashMap and Iterator built in onSuccess; this
 * annotation silences their warnings.
 */
@SuppressWarnings("rawtypes")
public final class BrushSyncCallback implements WebApiManager.ResponseCallback<GetBrushManagement> {

    /**
     * Progress dialog shown while the request runs; every callback path dismisses it before doing
     * anything else.
     */
    public final ProgressDialogFragment screen;

    /**
     * Screen that receives the outcome: its dialog and brushes fields are written here, and its
     * errorCodes, reminder offset lists, strings and context are read.
     */
    public final DataTransferFinishActivity activity;

    public BrushSyncCallback(ProgressDialogFragment fragment, DataTransferFinishActivity activity) {
        this.screen = fragment;
        this.activity=activity;
    }

    /**
     * Transport-level error: an SSL handshake failure gets popupError8,
     * UsageRecordNotPermittedException gets no dialog at all, and anything else gets popupError3.
     */
    @Override
    public void onError(Throwable throwable) {
        AlertDialog errorDialog;
        this.screen.dismiss();
        if (throwable instanceof SSLHandshakeException) {
            errorDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError8));
        } else if (throwable instanceof UsageRecordNotPermittedException) {
            errorDialog = null;
        } else {
            errorDialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError3));
        }
        // Assigned even when null, so after a UsageRecordNotPermittedException the activity holds
        // no dialog from this call.
        this.activity.dialog = errorDialog;
        if (this.activity.dialog != null) {
            Dialog dialog = this.activity.dialog;
            // The dismiss listener is attached before show(), so it is in place for the first
            // dismissal; the argument 1 is interpreted by ClearDialogRefDismissListener.
            dialog.setOnDismissListener(new ClearDialogRefDismissListener(this.activity, 1));
            Dialog dialog2 = this.activity.dialog;
            dialog2.show();
        }
    }

    /**
     * Server-reported failure. It always shows the same message and uses DialogDismissDispatcher
     * rather than the ClearDialogRefDismissListener used in onError.
     */
    @Override
    public void onFailure(CommonErrorRes res) {
        this.screen.dismiss();
        // Unlike onError, there is no null check here; the dialog returned by the factory is used
        // directly in the next steps.
        this.activity.dialog = DialogFactory.createWebApiErrorDialog(this.activity, this.activity.getString(R.string.popupError5));
        Dialog dialog = this.activity.dialog;
        dialog.setOnDismissListener(new DialogDismissDispatcher(this.activity, 1));
        Dialog dialog2 = this.activity.dialog;
        dialog2.show();
    }

    @Override
    public void onSuccess(Response<GetBrushManagement> response) {
        // Dismissed before the body is read, so the progress dialog closes even when the body is
        // null and nothing else happens.
        this.screen.dismiss();
        GetBrushManagement getBrushManagement = response.body();
        // A null body leaves activity.brushes untouched and schedules nothing.
        if (getBrushManagement != null) {
            if (getBrushManagement.getBrushes() != null) {
                // The isJalviVoUsed flag is reset to false only when the server sent a brush list;
                // a null list becomes an empty one, so the loop below runs zero times.
                this.activity.brushes = getBrushManagement.getBrushes();
                PreferenceUtils.putBoolean(ApplicationCustom.prefs, "isJalviVoUsed", false);
            } else {
                this.activity.brushes = new ArrayList();
            }
            List<Brush> brushes = this.activity.brushes;
            // Each brush passes through two sections in turn: the check reminder, only for brushes
            // listed in errorCodes, and then one of two change reminders chosen by the condition
            // further down.
            for (Brush brush : brushes) {
                // Brush check reminder
                DataTransferFinishActivity dataTransferFinishActivity = this.activity;
                String brushNumber = brush.getBrushNumber();
                long brushUsedAt = brush.getBrushUsedAt();
                int brushCheck = brush.getBrushCheck();
                // The notify preference defaults to true when it was never saved.
                if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true) && dataTransferFinishActivity.errorCodes.contains(brushNumber)) {
                    JalviVoActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity.getApplicationContext());
                    JalviVoActivity.inductionStore.hasItem(brushNumber, 1);
                    // This id names both the notification and the induction entry, and the removal
                    // in the checked branch builds the same string, so the two must stay in step.
                    String str = brushNumber + "_brush_check";
                    // Start from the first-use day at 20:00:00.000, move 29 days ahead for the
                    // first time and 6 more for the second; first use on day 1 of a 31-day month
                    // at 08:15 gives day 30 at 20:00, then day 5 of the next month at 20:00.
                    Calendar instance = Calendar.getInstance();
                    instance.setTimeInMillis(brushUsedAt);
                    instance.set(Calendar.HOUR_OF_DAY, 20);
                    instance.set(Calendar.MINUTE, 0);
                    instance.set(Calendar.SECOND, 0);
                    instance.set(Calendar.MILLISECOND, 0);
                    instance.add(Calendar.DATE, 29);
                    long timeInMillis = instance.getTimeInMillis();
                    instance.add(Calendar.DATE, 6);
                    long timeInMillis2 = instance.getTimeInMillis();
                    // A brushCheck other than 1 creates the reminder entries; a value of exactly 1
                    // removes them instead.
                    if (brushCheck != 1) {
                        // Both times are passed as decimal epoch-millisecond strings: the day-35
                        // time as the sixth argument and the day-29 time as the eighth and ninth.
                        NotificationItem notificationItem = new NotificationItem(str, 7, dataTransferFinishActivity.getString(R.string.induction_brush_checker_title), dataTransferFinishActivity.getString(R.string.induction_brush_checker_content), "", String.valueOf(timeInMillis2), false, String.valueOf(timeInMillis), String.valueOf(timeInMillis), "", "", "");
                        JalviVoActivity.notificationStore = NotificationStore.getInstance(dataTransferFinishActivity.getApplicationContext());
                        // The flag is cleared on the shared singleton before load() and
                        // addIfAbsent(); every notification written in this method follows this
                        // same sequence.
                        JalviVoActivity.notificationStore.writeLocked = false;
                        JalviVoActivity.notificationStore.load(dataTransferFinishActivity.getApplicationContext());
                        JalviVoActivity.notificationStore.addIfAbsent(notificationItem);
                        InductionData inductionData = new InductionData(str, 1, String.valueOf(timeInMillis), brushNumber, false);
                        JalviVoActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity.getApplicationContext());
                        JalviVoActivity.inductionStore.load(dataTransferFinishActivity.getApplicationContext());
                        // The induction entry is added only when no existing type-1 entry matches
                        // it, so repeated syncs do not stack duplicates.
                        List<InductionData> itemsByType = JalviVoActivity.inductionStore.getItemsByType(1);
                        boolean z = true;
                        for (InductionData item : itemsByType) {
                            if (item.matches(inductionData)) {
                                z = false;
                                break;
                            }
                        }
                        if (z) {
                            JalviVoActivity.inductionStore.addItem(inductionData);
                        }
                    } else {
                        // Removes the check notification by its id and every induction entry for
                        // this brush, reloading each store before its removal.
                        BrushCheckResultActivity.notificationStore = NotificationStore.getInstance(dataTransferFinishActivity.getApplicationContext());
                        BrushCheckResultActivity.notificationStore.load(dataTransferFinishActivity.getApplicationContext());
                        BrushCheckResultActivity.notificationStore.removeById(brushNumber + "_brush_check");
                        BrushCheckResultActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity.getApplicationContext());
                        BrushCheckResultActivity.inductionStore.load(dataTransferFinishActivity.getApplicationContext());
                        BrushCheckResultActivity.inductionStore.removeItemsFor(brushNumber);
                    }
                    AlarmScheduler alarmScheduler = new AlarmScheduler(dataTransferFinishActivity);
                    // Whole days from first use to now, computed by DateUtil from both times
                    // converted to seconds.
                    long daysBetween = DateUtil.daysBetween(brushUsedAt / 1000, System.currentTimeMillis() / 1000);
                    String string = dataTransferFinishActivity.getString(R.string.jalvivo_notification_deterioration_title);
                    // Only the keys of this table are read here; their insertion order, kept by
                    // LinkedHashMap, gives each model a fixed position, from 0 for EW0810 to 8 for
                    // the empty key.
                    LinkedHashMap linkedHashMap = new LinkedHashMap();
                    linkedHashMap.put("EW0810", new ArrayList(Arrays.asList("EW0810-W,-K", "\u30c8\u30fc\u30bf\u30eb\u30b1\u30a2\u30d6\u30e9\u30b7")));
                    linkedHashMap.put("EW0800", new ArrayList(Arrays.asList("EW0800-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30b3\u30f3\u30d1\u30af\u30c8)")));
                    linkedHashMap.put("EW0801", new ArrayList(Arrays.asList("EW0801-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30e9\u30fc\u30b8)")));
                    linkedHashMap.put("EW0820", new ArrayList(Arrays.asList("EW0820-W,-K", "\u30af\u30ea\u30fc\u30f3&\u30db\u30ef\u30a4\u30c8\u30d6\u30e9\u30b7")));
                    linkedHashMap.put("EW0861", new ArrayList(Arrays.asList("EW0861-W", "\u6975\u7d30\u6bdb\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
                    linkedHashMap.put("EW0860", new ArrayList(Arrays.asList("EW0860-W", "\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
                    linkedHashMap.put("EW0941", new ArrayList(Arrays.asList("EW0941-W", "\u820c\u30af\u30ea\u30fc\u30cb\u30f3\u30b0\u30d6\u30e9\u30b7")));
                    linkedHashMap.put("EW09104C", new ArrayList(Arrays.asList("EW09104C-W", "\u5c71\u5207\u308a\u30d6\u30e9\u30b7V\u30d8\u30c3\u30c9")));
                    linkedHashMap.put("", new ArrayList(Arrays.asList("", "\u305d\u306e\u4ed6")));
                    // Position of the brush model in the table, used to offset the alarm ids
                    Iterator it = linkedHashMap.keySet().iterator();
                    // A brush number missing from the table leaves the loop with i reset to 0, so
                    // it shares alarm ids with EW0810; EW0820, for example, yields 3 and ids 203
                    // and 503.
                    int i = 0;
                    while (true) {
                        if (!it.hasNext()) {
                            i = 0;
                            break;
                        }
                        if (Objects.equals((String) it.next(), brushNumber)) {
                            break;
                        }
                        i++;
                    }
                    if (brushCheck != 1) {
                        // From day 29 on, i2 = 30 - (days + 1) % 30 lies between 1 and 30: at 29
                        // days, 30 % 30 is 0, so i2 is 30; at 40 days, 41 % 30 is 11, so i2 is 19.
                        if (daysBetween >= 29) {
                            int days = (int) daysBetween;
                            int i2 = 30 - (days + 1) % 30;
                            // The 500-range alarm is rebooked with offset 0, and the 200-range
                            // alarm is skipped when the current day count is in reminderOffsetsA.
                            alarmScheduler.rescheduleAlarmWithReset(0, i + 500, string, brushNumber, true);
                            if (!dataTransferFinishActivity.reminderOffsetsA.contains(Integer.valueOf(days))) {
                                alarmScheduler.scheduleAlarm(i2, i + 200, string, brushNumber);
                            }
                        } else {
                            // Before day 29, the offset is the number of days left until day 29,
                            // e.g. 19 when 10 days have passed.
                            alarmScheduler.scheduleAlarm((int) (29 - daysBetween), i + 200, string, brushNumber);
                        }
                    } else {
                        // A checked brush cancels its 200-range alarm; its 500-range alarm is not
                        // touched here.
                        alarmScheduler.resetAlarm(i + 200, true);
                    }
                }
                // The else branch below runs both for brushes outside errorCodes and for listed
                // brushes whose check is not recorded, so a listed, unchecked brush gets the check
                // reminder above plus the 90-day change reminder.
                if (this.activity.errorCodes.contains(brush.getBrushNumber()) && brush.getBrushCheck() == 1) {
                    // Brush checked: change reminder one week from now
                    DataTransferFinishActivity dataTransferFinishActivity2 = this.activity;
                    String brushNumber2 = brush.getBrushNumber();
                    if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
                        JalviVoActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity2.getApplicationContext());
                        JalviVoActivity.inductionStore.hasItem(brushNumber2, 2);
                        // Both change paths build this same _brush_change id, so they address one
                        // notification entry.
                        String str2 = brushNumber2 + "_brush_change";
                        // Here the seven days are counted from now, not from first use; run on a
                        // Monday at 09:00, this gives the next Monday at 20:00, then the Sunday
                        // after at 20:00.
                        Calendar instance2 = Calendar.getInstance();
                        instance2.setTimeInMillis(System.currentTimeMillis());
                        instance2.add(Calendar.DATE, 7);
                        instance2.set(Calendar.HOUR_OF_DAY, 20);
                        instance2.set(Calendar.MINUTE, 0);
                        instance2.set(Calendar.SECOND, 0);
                        instance2.set(Calendar.MILLISECOND, 0);
                        long timeInMillis3 = instance2.getTimeInMillis();
                        instance2.add(Calendar.DATE, 6);
                        long timeInMillis4 = instance2.getTimeInMillis();
                        // Mode 0 is MODE_PRIVATE; the global SECOND flag and both per-brush change
                        // flags are reset to false each time a change reminder is set up, each
                        // through its own asynchronous apply().
                        SharedPreferences sharedPreferences = dataTransferFinishActivity2.getSharedPreferences("PrefsFile", 0);
                        sharedPreferences.edit().putBoolean("SECOND", false).apply();
                        sharedPreferences.edit().putBoolean(brushNumber2 + "_CHANGE-FLAG", false).apply();
                        sharedPreferences.edit().putBoolean(brushNumber2 + "_CHANGE-FLAG2", false).apply();
                        NotificationItem notificationItem2 = new NotificationItem(str2, 7, dataTransferFinishActivity2.getString(R.string.jalvivo_notification_change_title), dataTransferFinishActivity2.getString(R.string.jalvivo_notification_change_1_text), "", String.valueOf(timeInMillis4), false, String.valueOf(timeInMillis3), String.valueOf(timeInMillis3), "", "", "");
                        JalviVoActivity.notificationStore = NotificationStore.getInstance(dataTransferFinishActivity2.getApplicationContext());
                        JalviVoActivity.notificationStore.writeLocked = false;
                        JalviVoActivity.notificationStore.load(dataTransferFinishActivity2.getApplicationContext());
                        JalviVoActivity.notificationStore.addIfAbsent(notificationItem2);
                        InductionData inductionData2 = new InductionData(str2, 2, String.valueOf(timeInMillis3), brushNumber2, false);
                        JalviVoActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity2.getApplicationContext());
                        JalviVoActivity.inductionStore.load(dataTransferFinishActivity2.getApplicationContext());
                        // Same duplicate check as for the check reminder, but over type-2 entries.
                        List<InductionData> itemsByType2 = JalviVoActivity.inductionStore.getItemsByType(2);
                        boolean z2 = true;
                        for (InductionData item : itemsByType2) {
                            if (item.matches(inductionData2)) {
                                z2 = false;
                                break;
                            }
                        }
                        if (z2) {
                            JalviVoActivity.inductionStore.addItem(inductionData2);
                        }
                        AlarmScheduler alarmScheduler2 = new AlarmScheduler(dataTransferFinishActivity2);
                        String string2 = dataTransferFinishActivity2.getString(R.string.jalvivo_notification_change_title);
                        LinkedHashMap linkedHashMap2 = new LinkedHashMap();
                        linkedHashMap2.put("EW0810", new ArrayList(Arrays.asList("EW0810-W,-K", "\u30c8\u30fc\u30bf\u30eb\u30b1\u30a2\u30d6\u30e9\u30b7")));
                        linkedHashMap2.put("EW0800", new ArrayList(Arrays.asList("EW0800-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30b3\u30f3\u30d1\u30af\u30c8)")));
                        linkedHashMap2.put("EW0801", new ArrayList(Arrays.asList("EW0801-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30e9\u30fc\u30b8)")));
                        linkedHashMap2.put("EW0820", new ArrayList(Arrays.asList("EW0820-W,-K", "\u30af\u30ea\u30fc\u30f3&\u30db\u30ef\u30a4\u30c8\u30d6\u30e9\u30b7")));
                        linkedHashMap2.put("EW0861", new ArrayList(Arrays.asList("EW0861-W", "\u6975\u7d30\u6bdb\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
                        linkedHashMap2.put("EW0860", new ArrayList(Arrays.asList("EW0860-W", "\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
                        linkedHashMap2.put("EW0941", new ArrayList(Arrays.asList("EW0941-W", "\u820c\u30af\u30ea\u30fc\u30cb\u30f3\u30b0\u30d6\u30e9\u30b7")));
                        linkedHashMap2.put("EW09104C", new ArrayList(Arrays.asList("EW09104C-W", "\u5c71\u5207\u308a\u30d6\u30e9\u30b7V\u30d8\u30c3\u30c9")));
                        linkedHashMap2.put("", new ArrayList(Arrays.asList("", "\u305d\u306e\u4ed6")));
                        // Same position lookup as above, now offsetting the 600- and 300-range
                        // ids; EW0800, for example, yields 601 and 301.
                        Iterator it2 = linkedHashMap2.keySet().iterator();
                        int i3 = 0;
                        while (true) {
                            if (!it2.hasNext()) {
                                i3 = 0;
                                break;
                            }
                            if (Objects.equals((String) it2.next(), brushNumber2)) {
                                break;
                            }
                            i3++;
                        }
                        // Both alarms are booked unconditionally, offset 0 on the 600-range id and
                        // offset 7 on the 300-range id; with at most nine table positions, the
                        // 200, 300, 500 and 600 ranges never overlap.
                        alarmScheduler2.scheduleAlarm(0, i3 + 600, string2, brushNumber2);
                        alarmScheduler2.scheduleAlarm(7, i3 + 300, string2, brushNumber2);
                    }
                } else {
                    // Change reminder 90 days after the brush was first used
                    DataTransferFinishActivity dataTransferFinishActivity4 = this.activity;
                    String brushNumber3 = brush.getBrushNumber();
                    long brushUsedAt2 = brush.getBrushUsedAt();
                    if (ApplicationCustom.appPrefs.getBoolean("BrushReplaceTimeNotify", true)) {
                        JalviVoActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity4.getApplicationContext());
                        JalviVoActivity.inductionStore.hasItem(brushNumber3, 2);
                        String str3 = brushNumber3 + "_brush_change";
                        Calendar instance3 = Calendar.getInstance();
                        // The first time is day 90 after first use at 20:00 and the second is day
                        // 96, mirroring days 29 and 35 of the check reminder.
                        instance3.setTimeInMillis(brushUsedAt2);
                        instance3.add(Calendar.DATE, 90);
                        instance3.set(Calendar.HOUR_OF_DAY, 20);
                        instance3.set(Calendar.MINUTE, 0);
                        instance3.set(Calendar.SECOND, 0);
                        instance3.set(Calendar.MILLISECOND, 0);
                        long timeInMillis5 = instance3.getTimeInMillis();
                        instance3.add(Calendar.DATE, 6);
                        long timeInMillis6 = instance3.getTimeInMillis();
                        SharedPreferences sharedPreferences2 = dataTransferFinishActivity4.getSharedPreferences("PrefsFile", 0);
                        sharedPreferences2.edit().putBoolean("SECOND", false).apply();
                        sharedPreferences2.edit().putBoolean(brushNumber3 + "_CHANGE-FLAG", false).apply();
                        sharedPreferences2.edit().putBoolean(brushNumber3 + "_CHANGE-FLAG2", false).apply();
                        NotificationItem notificationItem3 = new NotificationItem(str3, 7, dataTransferFinishActivity4.getString(R.string.jalvivo_notification_change_title), dataTransferFinishActivity4.getString(R.string.jalvivo_notification_change_1_text), "", String.valueOf(timeInMillis6), false, String.valueOf(timeInMillis5), String.valueOf(timeInMillis5), "", "", "");
                        JalviVoActivity.notificationStore = NotificationStore.getInstance(dataTransferFinishActivity4.getApplicationContext());
                        JalviVoActivity.notificationStore.writeLocked = false;
                        JalviVoActivity.notificationStore.load(dataTransferFinishActivity4.getApplicationContext());
                        JalviVoActivity.notificationStore.addIfAbsent(notificationItem3);
                        InductionData inductionData3 = new InductionData(str3, 2, String.valueOf(timeInMillis5), brushNumber3, false);
                        JalviVoActivity.inductionStore = InductionStore.getInstance(dataTransferFinishActivity4.getApplicationContext());
                        JalviVoActivity.inductionStore.load(dataTransferFinishActivity4.getApplicationContext());
                        List<InductionData> itemsByType3 = JalviVoActivity.inductionStore.getItemsByType(2);
                        boolean z3 = true;
                        for (InductionData item : itemsByType3) {
                            if (item.matches(inductionData3)) {
                                z3 = false;
                                break;
                            }
                        }
                        if (z3) {
                            JalviVoActivity.inductionStore.addItem(inductionData3);
                        }
                        AlarmScheduler alarmScheduler3 = new AlarmScheduler(dataTransferFinishActivity4);
                        long daysBetween2 = DateUtil.daysBetween(brushUsedAt2 / 1000, System.currentTimeMillis() / 1000);
                        String string3 = dataTransferFinishActivity4.getString(R.string.jalvivo_notification_change_title);
                        LinkedHashMap linkedHashMap3 = new LinkedHashMap();
                        linkedHashMap3.put("EW0810", new ArrayList(Arrays.asList("EW0810-W,-K", "\u30c8\u30fc\u30bf\u30eb\u30b1\u30a2\u30d6\u30e9\u30b7")));
                        linkedHashMap3.put("EW0800", new ArrayList(Arrays.asList("EW0800-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30b3\u30f3\u30d1\u30af\u30c8)")));
                        linkedHashMap3.put("EW0801", new ArrayList(Arrays.asList("EW0801-W,-K", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30e9\u30fc\u30b8)")));
                        linkedHashMap3.put("EW0820", new ArrayList(Arrays.asList("EW0820-W,-K", "\u30af\u30ea\u30fc\u30f3&\u30db\u30ef\u30a4\u30c8\u30d6\u30e9\u30b7")));
                        linkedHashMap3.put("EW0861", new ArrayList(Arrays.asList("EW0861-W", "\u6975\u7d30\u6bdb\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
                        linkedHashMap3.put("EW0860", new ArrayList(Arrays.asList("EW0860-W", "\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7")));
                        linkedHashMap3.put("EW0941", new ArrayList(Arrays.asList("EW0941-W", "\u820c\u30af\u30ea\u30fc\u30cb\u30f3\u30b0\u30d6\u30e9\u30b7")));
                        linkedHashMap3.put("EW09104C", new ArrayList(Arrays.asList("EW09104C-W", "\u5c71\u5207\u308a\u30d6\u30e9\u30b7V\u30d8\u30c3\u30c9")));
                        linkedHashMap3.put("", new ArrayList(Arrays.asList("", "\u305d\u306e\u4ed6")));
                        Iterator it3 = linkedHashMap3.keySet().iterator();
                        int i4 = 0;
                        while (true) {
                            if (!it3.hasNext()) {
                                i4 = 0;
                                break;
                            }
                            if (Objects.equals((String) it3.next(), brushNumber3)) {
                                break;
                            }
                            i4++;
                        }
                        // From day 90 on, i5 = 7 - (days - 90) % 7 lies between 1 and 7: at 90
                        // days the remainder is 0, so i5 is 7; at 95 days it is 5, so i5 is 2.
                        if (daysBetween2 >= 90) {
                            int days2 = (int) daysBetween2;
                            int i5 = 7 - (days2 - 90) % 7;
                            // Unlike the check reminder, both alarms here go through
                            // rescheduleAlarmWithReset; the 300-range one is skipped when the day
                            // count is in reminderOffsetsB.
                            alarmScheduler3.rescheduleAlarmWithReset(0, i4 + 600, string3, brushNumber3, true);
                            if (!dataTransferFinishActivity4.reminderOffsetsB.contains(Integer.valueOf(days2))) {
                                alarmScheduler3.rescheduleAlarmWithReset(i5, i4 + 300, string3, brushNumber3, true);
                            }
                        } else {
                            // Before day 90, the offset is the number of days left, e.g. 30 when
                            // 60 days have passed.
                            alarmScheduler3.rescheduleAlarmWithReset((int) (90 - daysBetween2), i4 + 300, string3, brushNumber3, true);
                        }
                    }
                }
            }
        }
    }

}
