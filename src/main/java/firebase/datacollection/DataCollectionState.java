/*
 * Decides the initial data-collection flag for one app ID. A value stored in that app's shared
 * preferences wins. Otherwise the manifest meta-data entry with the same key is used, and with
 * neither the flag stays true.
 */
package firebase.datacollection;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;

import k6.c_2;

public final class DataCollectionState {

    public final c_2 config;
    public boolean enabled;

    public DataCollectionState(Context context, String appId, c_2 options) {
        // Prefers device-protected storage so the preferences can be read before the user unlocks.
        // ContextCompat returns null on API levels without it, and the plain context is used
        // instead.
        Context storageContext = androidx.core.content.ContextCompat.createDeviceProtectedStorageContext(context);
        if (storageContext == null) {
            storageContext = context;
        }
        SharedPreferences prefs = storageContext.getSharedPreferences("com.google.firebase.common.prefs:" + appId, 0);

        this.config = options;
        boolean enabled = true;
        if (prefs.contains("firebase_data_collection_default_enabled")) {
            enabled = prefs.getBoolean("firebase_data_collection_default_enabled", true);
        } else {
            // If the package is not found, the error is ignored and enabled stays true.
            try {
                PackageManager packageManager = storageContext.getPackageManager();
                if (packageManager != null) {
                    // Flag 128 is GET_META_DATA, which is needed for appInfo.metaData to be
                    // filled.
                    ApplicationInfo appInfo = packageManager.getApplicationInfo(storageContext.getPackageName(), 128);
                    if (appInfo != null) {
                        BaseBundle metaData = appInfo.metaData;
                        if (metaData != null && metaData.containsKey("firebase_data_collection_default_enabled")) {
                            enabled = appInfo.metaData.getBoolean("firebase_data_collection_default_enabled");
                        }
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        this.enabled = enabled;
    }
}
