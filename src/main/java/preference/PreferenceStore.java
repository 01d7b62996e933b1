package preference;

import android.content.Context;
import android.content.SharedPreferences;

import notify.settings.LedMode;
import notify.settings.LightMode;
import notify.settings.NotificationMode;
import notify.settings.NotificationSettingData;
import notify.settings.PressureLevel;
import notify.settings.PushingThreshold;
import profile.UserProfileKey;

/**
 * The user's profile, web API account, device notification settings and counters, kept in the
 * encrypted store that ApplicationCustom opens ("DoltzencPreferences") and assigns to
 * encryptedPrefs at start. Each value sits under its key's name(). Unset values read as "",
 * false, or the key's defaultInt.
 */
public final class PreferenceStore {

    public static SharedPreferences encryptedPrefs;

    /**
     * Set when a data transfer brought no profile, so the next start asks for one first.
     */
    private static final String USER_REGISTRATION = "USER_REGISTRATION";

    private PreferenceStore() {
    }

    /**
     * Stores an Integer, Long, Boolean or String under its own type; any other value is stored as
     * its text.
     */
    public static void put(UserProfileKey key, Object value) {
        SharedPreferences.Editor editor = encryptedPrefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key.name(), (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key.name(), (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key.name(), (Boolean) value);
        } else {
            editor.putString(key.name(), String.valueOf(value));
        }
        editor.apply();
    }

    public static void put(Context context, UserProfileKey key, Object value) {
        put(key, value);
    }

    public static int getInt(Context context, UserProfileKey key) {
        return encryptedPrefs.getInt(key.name(), key.defaultInt);
    }

    public static String getString(UserProfileKey key) {
        return encryptedPrefs.getString(key.name(), "");
    }

    public static String getString(Context context, UserProfileKey key) {
        return getString(key);
    }

    public static boolean getBoolean(Context context, UserProfileKey key) {
        return encryptedPrefs.getBoolean(key.name(), false);
    }

    public static boolean contains(Context context, UserProfileKey key) {
        return encryptedPrefs.contains(key.name());
    }

    public static void remove(Context context, UserProfileKey key) {
        encryptedPrefs.edit().remove(key.name()).apply();
    }

    /**
     * True while a profile is still owed (set after a data transfer without one); the profile
     * screen then opens first and cannot be left by its back button.
     */
    public static boolean isUserRegistrationPending(Context context) {
        return encryptedPrefs.getBoolean(USER_REGISTRATION, false);
    }

    public static void setUserRegistrationPending(Context context, boolean pending) {
        encryptedPrefs.edit().putBoolean(USER_REGISTRATION, pending).apply();
    }

    /**
     * The settings the toothbrush last reported or the user last saved, each stored as the number
     * the device uses for it. A setting never stored, or stored with a number no mode has, keeps
     * NotificationSettingData's default.
     */
    public static NotificationSettingData loadNotificationSettings(Context context) {
        NotificationSettingData data = new NotificationSettingData();
        int pushing = getInt(context, UserProfileKey.NOTIFICATION_STRONG_PUSH);
        int pushingSave = getInt(context, UserProfileKey.NOTIFICATION_STRONG_PUSH_SETTING);
        for (NotificationMode mode : NotificationMode.values()) {
            if (mode.value == pushing) data.pushingMode = mode;
            if (mode.value == pushingSave) data.pushingSaveMode = mode;
        }
        int threshold = getInt(context, UserProfileKey.NOTIFICATION_PUSH_SENSITIVITY);
        for (PushingThreshold t : PushingThreshold.values()) {
            if (t.value == threshold) data.pushingThreshold = t;
        }
        int angle = getInt(context, UserProfileKey.NOTIFICATION_JUST_ANGLE);
        for (LedMode mode : LedMode.values()) {
            if (mode.level == angle) data.angleMode = mode;
        }
        int angleThreshold = getInt(context, UserProfileKey.NOTIFICATION_ANGLE_SENSITIVITY);
        for (PressureLevel level : PressureLevel.values()) {
            if (level.level == angleThreshold) data.angleThreshold = level;
        }
        int move = getInt(context, UserProfileKey.NOTIFICATION_STRONG_MOVE);
        for (LightMode mode : LightMode.values()) {
            if (mode.level == move) data.moveMode = mode;
        }
        if (contains(context, UserProfileKey.NOTIFICATION_DEMO)) {
            data.demoMode = getInt(context, UserProfileKey.NOTIFICATION_DEMO);
        }
        if (contains(context, UserProfileKey.NOTIFICATION_WELCOME)) {
            data.welcomeMode = getInt(context, UserProfileKey.NOTIFICATION_WELCOME);
        }
        return data;
    }

    public static void saveNotificationSettings(Context context, NotificationSettingData data) {
        put(context, UserProfileKey.NOTIFICATION_STRONG_PUSH, data.pushingMode.value);
        put(context, UserProfileKey.NOTIFICATION_STRONG_PUSH_SETTING, data.pushingSaveMode.value);
        put(context, UserProfileKey.NOTIFICATION_PUSH_SENSITIVITY, data.pushingThreshold.value);
        put(context, UserProfileKey.NOTIFICATION_JUST_ANGLE, data.angleMode.level);
        put(context, UserProfileKey.NOTIFICATION_ANGLE_SENSITIVITY, data.angleThreshold.level);
        put(context, UserProfileKey.NOTIFICATION_DEMO, data.demoMode);
        put(context, UserProfileKey.NOTIFICATION_WELCOME, data.welcomeMode);
        put(context, UserProfileKey.NOTIFICATION_STRONG_MOVE, data.moveMode.level);
    }
}
