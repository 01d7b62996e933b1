package preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.Parcel;

import notify.settings.LedMode;
import notify.settings.LightMode;
import notify.settings.NotificationMode;
import notify.settings.NotificationSettingData;
import notify.settings.PressureLevel;
import notify.settings.PushingThreshold;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import profile.UserProfileKey;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreferenceStoreTest {

    private Context context;

    @Before
    public void openStore() {
        // ApplicationCustom opens the encrypted store at start; here its file is opened plainly.
        context = RuntimeEnvironment.getApplication();
        PreferenceStore.encryptedPrefs = context.getSharedPreferences("DoltzencPreferences", Context.MODE_PRIVATE);
        PreferenceStore.encryptedPrefs.edit().clear().commit();
    }

    @Test
    public void unsetValuesReadAsTheScreensExpect() {
        assertEquals(-1, PreferenceStore.getInt(context, UserProfileKey.USER_PROFILE_BIRTH_DATE));
        assertEquals(0, PreferenceStore.getInt(context, UserProfileKey.DEVICE_SETTING_GUIDANCE_COUNT));
        assertEquals("", PreferenceStore.getString(context, UserProfileKey.USER_PROFILE_NICKNAME));
        assertFalse(PreferenceStore.contains(context, UserProfileKey.USER_PROFILE_ATTEND_DENTIST));

        PreferenceStore.put(context, UserProfileKey.USER_PROFILE_BIRTH_DATE, 199005);
        PreferenceStore.put(context, UserProfileKey.USER_PROFILE_ATTEND_DENTIST, false);
        assertEquals(199005, PreferenceStore.getInt(context, UserProfileKey.USER_PROFILE_BIRTH_DATE));
        assertTrue(PreferenceStore.contains(context, UserProfileKey.USER_PROFILE_ATTEND_DENTIST));
        PreferenceStore.remove(context, UserProfileKey.USER_PROFILE_BIRTH_DATE);
        assertEquals(-1, PreferenceStore.getInt(context, UserProfileKey.USER_PROFILE_BIRTH_DATE));
    }

    @Test
    public void registrationIsOwedOnlyWhileFlagged() {
        assertFalse(PreferenceStore.isUserRegistered(context));
        PreferenceStore.setUserRegistered(context, true);
        assertTrue(PreferenceStore.isUserRegistered(context));
        PreferenceStore.setUserRegistered(context, false);
        assertFalse(PreferenceStore.isUserRegistered(context));
    }

    @Test
    public void notificationSettingsRoundTrip() {
        assertEquals(new NotificationSettingData(), PreferenceStore.loadNotificationSettings(context));

        NotificationSettingData saved = new NotificationSettingData(NotificationMode.LIGHT_AND_VIBRATION,
                NotificationMode.NONE, PushingThreshold.HIGH, LedMode.NONE, PressureLevel.LOW, 1, 2, LightMode.NONE);
        PreferenceStore.saveNotificationSettings(context, saved);
        NotificationSettingData loaded = PreferenceStore.loadNotificationSettings(context);
        assertEquals(saved, loaded);

        Parcel parcel = Parcel.obtain();
        loaded.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(saved, NotificationSettingData.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }

    @Test
    public void deviceReportedNumbersPickTheModes() {
        // ToothbrushSyncActivity stores the numbers the brush reports; 9 matches no mode.
        PreferenceStore.put(context, UserProfileKey.NOTIFICATION_STRONG_PUSH, 2);
        PreferenceStore.put(context, UserProfileKey.NOTIFICATION_ANGLE_SENSITIVITY, 3);
        PreferenceStore.put(context, UserProfileKey.NOTIFICATION_STRONG_MOVE, 9);
        NotificationSettingData loaded = PreferenceStore.loadNotificationSettings(context);
        assertEquals(NotificationMode.LIGHT, loaded.pushingMode);
        assertEquals(PressureLevel.HIGH, loaded.angleThreshold);
        assertEquals(LightMode.LIGHT, loaded.moveMode);
    }
}
