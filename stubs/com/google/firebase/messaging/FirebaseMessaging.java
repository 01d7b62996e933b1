// Stands in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging 22.0.0). The real
// library gets its token from Google Play services' instance-ID service and Google's installation
// server, with a FirebaseApp made from the project's google-services settings; none of these is
// here. This one issues the app's registration token itself: a random token made once per install
// and kept in the app's own storage, so the same token comes back on each launch, as it does from
// the service until it is refreshed. Only the members the app calls.
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;

    /** The one instance, for the application this process runs. */
    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /** This install's registration token, made on the first call. */
    public Task<String> getToken() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences store = context.getSharedPreferences("com.google.firebase.messaging", Context.MODE_PRIVATE);
        String token = store.getString("token", null);
        if (token == null) {
            byte[] id = new byte[16];
            byte[] key = new byte[48];
            SecureRandom random = new SecureRandom();
            random.nextBytes(id);
            random.nextBytes(key);
            int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
            token = Base64.encodeToString(id, flags) + ":" + Base64.encodeToString(key, flags);
            store.edit().putString("token", token).apply();
        }
        return Tasks.forResult(token);
    }
}
