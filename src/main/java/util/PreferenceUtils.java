package util;

import android.content.SharedPreferences;

/**
 * Small helpers for plain SharedPreferences writes and numbered keys.
 */
public final class PreferenceUtils {

    private PreferenceUtils() {
    }

    public static void putBoolean(SharedPreferences prefs, String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static void putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
        editor.putBoolean(key, value).apply();
    }

    /**
     * The key followed by the number, e.g. ("notificationRequestCode", 3) gives
     * "notificationRequestCode3".
     */
    public static String buildKey(String key, int number) {
        return key + number;
    }
}
