/*
 * Turns one click into the screen-specific action picked by type. It casts target to the matching
 * screen or fragment, then finishes it, advances it, starts another activity, calls the web API or
 * the BLE device, or writes answers to PreferenceStore. Cases 5 and 10 read picker and form
 * values, pack year and month into one int, and save them under UserProfileKey entries. Only then
 * do they start the next screen, so the saved profile is in place before that screen opens. A
 * JSONException from case 5 leaves onClick unchecked through sneakyThrow.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONException;

import kotlin.text.StringsKt;

import app.ble.BleManager;
import app.brushing.NotificationStore;
import jp.zennolor.teeth.doltz.activity.DataTransferActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferFinishActivity;
import jp.zennolor.teeth.doltz.activity.DataTransferIssuanceActivity;
import jp.zennolor.teeth.doltz.activity.DeviceEasySetting2Activity;
import jp.zennolor.teeth.doltz.activity.DeviceSettingGuidanceActivity;
import jp.zennolor.teeth.doltz.activity.InitializeQuestion1Activity;
import jp.zennolor.teeth.doltz.activity.InitializeQuestion2Activity;
import jp.zennolor.teeth.doltz.activity.MainInitializeQuestionActivity;
import jp.zennolor.teeth.doltz.activity.MainUserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.NotificationCustomizeActivity;
import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;
import jp.zennolor.teeth.doltz.activity.UserRegistrationActivity;
import jp.zennolor.teeth.doltz.activity.view.StringPickerWidget;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import profile.UserProfileKey;
import preference.PreferenceStore;
import ui.notification.ProgressDialogFragment;
import ui.notification.JalviVoFragment;

/**
 * The meaning of type decides what target must be: 0 to 10 each cast to one screen, and any other
 * value casts to JalviVoFragment. A mismatch throws ClassCastException on click.
 */
public final class ActivityClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and is fixed at construction, so one instance always performs
     * the same action.
     */
    public final int type;
    /**
     * Held as Object so one listener class can serve every screen; each branch casts it to the
     * type it expects.
     */
    public final Object target;

    /**
     * The caller must pair type with a target of the matching class, for example type 9 with a
     * PointDisplayActivity; nothing here checks the pairing.
     */
    public ActivityClickListener(final Object target, final int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // The try exists for the checked JSONException that JSONArray.getInt in case 5 declares.
        try {
            switch (this.type) {
                case 0: {
                    // DataTransferActivity
                    final DataTransferActivity a = (DataTransferActivity) this.target;
                    final int myTrace = DataTransferActivity.DEFAULT_VALUE;
                    // Closing the screen is the whole action, and no result is set before it.
                    a.finish();
                    return;
                }
                case 1: {
                    // DataTransferFinishActivity
                    final DataTransferFinishActivity a = (DataTransferFinishActivity) this.target;
                    final int myTrace = DataTransferFinishActivity.DEFAULT_VALUE;
                    // Which screen comes next is decided inside the activity, not here.
                    a.goToNextScreen();
                    return;
                }
                case 2: {
                    // DataTransferIssuanceActivity
                    final DataTransferIssuanceActivity a = (DataTransferIssuanceActivity) this.target;
                    final int myTrace = DataTransferIssuanceActivity.DEFAULT_VALUE;
                    // Shifting currentStep by one maps step 1 to the code request and step 2 to
                    // closing the screen; any other step makes the click do nothing.
                    switch (a.currentStep - 1) {
                        case 0: {
                            // The progress dialog is stored on the activity rather than in a
                            // local, so it outlives this click; the tag names it in the fragment
                            // manager.
                            a.dialogFragment = new ProgressDialogFragment();
                            a.dialogFragment.show(a.getSupportFragmentManager(), "DataTransferIssuanceActivityProgress");
                            final WebApiManager webApiManager = WebApiManager.INSTANCE;
                            // The activity is registered as the WebApiManager listener before the
                            // request starts, and the response goes to
                            // DataTransferIssuanceCallback.
                            webApiManager.setListener(a);
                            webApiManager.dataTransferCode(new DataTransferIssuanceCallback(a));
                            return;
                        }
                        case 1: {
                            a.finish();
                            return;
                        }
                    }
                    return;
                }
                case 3: {
                    // DeviceEasySetting2Activity
                    final DeviceEasySetting2Activity a = (DeviceEasySetting2Activity) this.target;
                    final int myTrace = DeviceEasySetting2Activity.INITIAL_VALUE;
                    // The easy-setting screen is not finished, so it stays on the back stack,
                    // unlike case 4.
                    a.startActivity(new Intent(a, NotificationCustomizeActivity.class));
                    return;
                }
                case 4: {
                    // DeviceSettingGuidanceActivity
                    final DeviceSettingGuidanceActivity a = (DeviceSettingGuidanceActivity) this.target;
                    final int myTrace = DeviceSettingGuidanceActivity.INITIAL_VALUE;
                    // getTransitionTarget picks the destination class; finishing afterwards drops
                    // the guidance screen from the back stack.
                    a.startActivity(new Intent(a, a.getTransitionTarget().getActivityClass()));
                    a.finish();
                    return;
                }
                case 5: {
                    // InitializeQuestion1Activity
                    final InitializeQuestion1Activity a = (InitializeQuestion1Activity) this.target;
                    final int myTrace = InitializeQuestion1Activity.INITIAL_FLAG;
                    final StringPickerWidget usedPickerWidget = a.usedPickerWidget;
                    // A null field raises Kotlin's UninitializedPropertyAccessException naming the
                    // property; the throw null after it only tells the compiler that control does
                    // not go on.
                    if (usedPickerWidget == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("usedPickerWidget");
                        throw null;
                    }
                    final StringPickerWidget.PickerValue pickerValue = usedPickerWidget.getValues();
                    String year = pickerValue.getYear();
                    String month = pickerValue.getMonth();
                    // A null or non-numeric picker string becomes 0, so parsing never throws here.
                    final int useYear = ((year != null) ? StringsKt.toIntOrNull(year, 10) : null) != null ? (StringsKt.toIntOrNull(year, 10)) : 0;
                    final int useMonth = ((month != null) ? StringsKt.toIntOrNull(month, 10) : null) != null ? (StringsKt.toIntOrNull(month, 10)) : 0;
                    // Packs year and month as yyyymm: year "2023" and month "4" give 2023 * 100 +
                    // 4 = 202304. The % 100 keeps only the last two month digits.
                    final int usePeriod = useYear * 100 + useMonth % 100;

                    /** ユーザ情報 (使用開始年月) を生成 */
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_USE_PERIOD, usePeriod);

                    // Collects the positions of checked boxes in order, not their labels: with
                    // boxes 0 and 2 of four checked, jsonArr is [0,2].
                    final JSONArray jsonArr = new JSONArray();
                    int i = 0;
                    for (final CheckBox it : a.checkBoxes) {
                        if (it.isChecked()) {
                            jsonArr.put(i);
                        }
                        i++;
                    }
                    final StringPickerWidget troublePickerWidget = a.troublePickerWidget;
                    if (troublePickerWidget == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("troublePickerWidget");
                        throw null;
                    }
                    final int targetIndex = troublePickerWidget.getTroubleIndex();
                    // targetIndex indexes the list of checked positions, not the boxes themselves:
                    // with jsonArr [0,2] and targetIndex 1, trouble is 2. A negative index, or one
                    // past the end (which includes the case where no box is checked), stores 0.
                    final int trouble = targetIndex >= 0 && jsonArr.length() > targetIndex ? jsonArr.getInt(targetIndex) : 0;
                    // Only an answer of exactly 1 counts as having consulted a dentist.
                    final boolean checked = a.attendDentistAnswer == 1;

                    /** ユーザ情報 (気になる悩み一覧) を生成 */
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_TROUBLES, jsonArr.toString());

                    /** ユーザ情報 (最も気になる悩み) を生成 */
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_WORST_TROUBLE, trouble);

                    /** ユーザ情報 (歯科で相談した事がある) を生成 */
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_ATTEND_DENTIST, checked);

                    final Intent localIntent = new Intent(a, InitializeQuestion2Activity.class);
                    final View view2 = a.notUsedButton;
                    if (view2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnNotUsed");
                        throw null;
                    }
                    // Passes true to the next question when the not-used button is not selected.
                    localIntent.putExtra("question1", !view2.isSelected());
                    // All four profile values are written before the next screen starts.
                    a.startActivity(localIntent);
                    return;
                }
                case 6: {
                    // MainInitializeQuestionActivity
                    final MainInitializeQuestionActivity a = (MainInitializeQuestionActivity) this.target;
                    final int myTrace = MainInitializeQuestionActivity.DEFAULT_FLAG;
                    a.startActivity(new Intent(a, InitializeQuestion1Activity.class));
                    return;
                }
                case 7: {
                    // MainUserRegistrationActivity
                    final MainUserRegistrationActivity a = (MainUserRegistrationActivity) this.target;
                    final int myTrace = MainUserRegistrationActivity.DEFAULT_FLAG;
                    a.goToBleDeviceSelect();
                    return;
                }
                case 8: {
                    // NotificationCustomizeActivity
                    final NotificationCustomizeActivity a = (NotificationCustomizeActivity) this.target;
                    final int myTrace = NotificationCustomizeActivity.DEFAULT_FLAG;
                    final View v2 = a.transmissionButton;
                    if (v2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("btnNext");
                        throw null;
                    }
                    // Makes the next button clickable again whether or not a device is present.
                    v2.setClickable(true);
                    final BleManager bleManager = a.deviceManager;
                    // The key is sent only when a manager exists and reports a device.
                    // waitingForResponse is raised before sending, so it is already true if the
                    // reply comes back.
                    if ((bleManager != null ? bleManager.getDevice() : null) != null) {
                        a.waitingForResponse = true;
                        final BleManager s = a.deviceManager;
                        if (s != null) {
                            s.sendKey("01");
                        }
                    }
                    return;
                }
                case 9: {
                    // PointDisplayActivity
                    final PointDisplayActivity a = (PointDisplayActivity) this.target;
                    final int myTrace = PointDisplayActivity.DEFAULT_TAB;
                    // The dialog work is handed to RedeemPointDialogTask and run on the UI thread.
                    a.runOnUiThread((Runnable) new RedeemPointDialogTask(a));
                    return;
                }
                case 10: {
                    // UserRegistrationActivity
                    final UserRegistrationActivity a = (UserRegistrationActivity) this.target;
                    final int myTrace = UserRegistrationActivity.DEFAULT_VALUE;

                    /** 生年月の値を取得 */
                    final StringPickerWidget birthPicker = a.birthPicker;
                    if (birthPicker == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("stringPickerWidget");
                        throw null;
                    }
                    final StringPickerWidget.PickerValue pickerValues = birthPicker.getValues();

                    /** ニックネームを保存 */
                    final EditText nicknameEditText = a.nicknameEditText;
                    if (nicknameEditText == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("editText");
                        throw null;
                    }
                    // The nickname is saved as typed, including an empty one.
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_NICKNAME, nicknameEditText.getText().toString());

                    final String yearStr = pickerValues.getYear();
                    // Same parsing as case 5: a missing or non-numeric year or month becomes 0.
                    final int useYear = (yearStr != null && StringsKt.toIntOrNull(yearStr, 10) != null)
                        ? StringsKt.toIntOrNull(yearStr, 10)
                        : 0;
                    final String monthStr = pickerValues.getMonth();
                    final int useMonth = (monthStr != null && StringsKt.toIntOrNull(monthStr, 10) != null)
                        ? StringsKt.toIntOrNull(monthStr, 10)
                        : 0;
                    // Birth year and month are packed as yyyymm, e.g. "1990" and "12" give 199012.
                    // A year that fails to parse leaves only the month, e.g. 12.
                    final int usePeriod = useYear * 100 + useMonth % 100;

                    /** 誕生日を保存 */
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_BIRTH_DATE, usePeriod);

                    /** 性別を保存 */
                    PreferenceStore.put(a, UserProfileKey.USER_PROFILE_SEX, a.sex);

                    // The profile is saved before moving on; this screen is not finished, so back
                    // returns to it.
                    final Intent intent1 = new Intent(a, MainInitializeQuestionActivity.class);
                    a.startActivity(intent1);
                    return;
                }
                default: {
                    // JalviVoFragment
                    final JalviVoFragment a = (JalviVoFragment) this.target;
                    final NotificationStore localAccountStore = JalviVoFragment.accountStore;
                    // Opens a fixed web page in whatever app handles ACTION_VIEW for it.
                    final Intent localIntent2 = new Intent(Intent.ACTION_VIEW, Uri.parse("https://maker.example/teeth/attach/brush-recommend.html"));
                    // A fragment not attached to an activity ends in IllegalStateException, so no page is opened.
                    a.startActivity(localIntent2);
                    return;
                }
            }
        } catch (JSONException e) {
            // 検査例外をそのまま再送出する
            throw ActivityClickListener.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Rethrows any Throwable without declaring it. T is erased, so the cast is not checked and a
     * checked exception passes through unchanged. The RuntimeException return type lets callers
     * write throw, which never runs because the method always throws.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        throw (T) thrown;
    }
}
