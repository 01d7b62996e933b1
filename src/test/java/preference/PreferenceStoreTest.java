/*
 * Checks that PreferenceStore.loadNotificationSettings turns stored numbers into mode enums. The
 * store's encrypted prefs are replaced with a plain SharedPreferences file under the same name,
 * which is emptied before each test.
 */
package preference;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import notify.settings.LightMode;
import notify.settings.NotificationMode;
import notify.settings.NotificationSettingData;
import notify.settings.PressureLevel;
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
        // Emptied first, so values stored by another test in the same sandbox cannot decide the
        // modes read here.
        PreferenceStore.encryptedPrefs.edit().clear().commit();
    }

    @Test
    public void deviceReportedNumbersPickTheModes() {
        // ToothbrushSyncActivity stores the numbers the brush reports; 9 matches no mode.
        PreferenceStore.put(context, UserProfileKey.NOTIFICATION_STRONG_PUSH, 2);
        PreferenceStore.put(context, UserProfileKey.NOTIFICATION_ANGLE_SENSITIVITY, 3);
        PreferenceStore.put(context, UserProfileKey.NOTIFICATION_STRONG_MOVE, 9);
        // Reads back all three stored numbers as one NotificationSettingData.
        NotificationSettingData loaded = PreferenceStore.loadNotificationSettings(context);
        // A stored 2 gives NotificationMode.LIGHT.
        assertEquals(NotificationMode.LIGHT, loaded.pushingMode);
        // A stored 3 gives PressureLevel.HIGH.
        assertEquals(PressureLevel.HIGH, loaded.angleThreshold);
        // A 9 matches no mode, and moveMode comes back as LightMode.LIGHT.
        assertEquals(LightMode.LIGHT, loaded.moveMode);
    }
}
