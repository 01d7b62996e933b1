/*
 * Reads the stored app version as an int from the shared preferences held by ApplicationCustom, or
 * 0 when none.
 */
package app.input;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * アプリケーションのバージョン情報
 */
public final class AppVersions {


    /**
     * アプリバージョンをSharedPreferencesから取得する
     * アプリバージョンが未登録の場合は0が返る。
     *
     * @return アプリバージョン
     */
    public static int getAppVersion() {
        return ApplicationCustom.prefs.getInt("appVersion", 0);
    }
}
