/*
 * Response callback for the notification token upload. On success, the token is written into
 * MainActivity's pending notification and saved as a JSON object under NOTIFICATION_TOKEN in the
 * notification store's preferences. On success, failure or error alike, the pending notification
 * is then set to null.
 */
package app.listeners;

import android.content.SharedPreferences;

import app.brushing.NotificationItem;
import app.brushing.NotificationStore;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.CommonErrorRes;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.PostTokenRes;

import org.json.JSONException;
import org.json.JSONObject;

/** Stores the uploaded notification token and clears the pending notification state. */
public final class NotificationTokenCallback implements WebApiManager.ResponseCallback<PostTokenRes> {
    public final String token;

    public NotificationTokenCallback(String token) {
        this.token = token;
    }

    @Override
    public final void onSuccess(retrofit2.Response<PostTokenRes> response) {
        boolean flag = MainActivity.isActive;

        // Mark uploaded token for cache
        if (MainActivity.pendingNotification != null) {
            // This assignment comes before the pending item is read into a local, so the JSON
            // stores the token just uploaded.
            MainActivity.pendingNotification.token = token;
        }
        NotificationStore store = MainActivity.notificationStore;
        NotificationItem pending = MainActivity.pendingNotification;

        SharedPreferences prefs = store.prefs;
        // With no preferences or no pending item, nothing is saved, but the pending state is still
        // cleared below.
        if (prefs != null && pending != null) {
            JSONObject json = new JSONObject();

            try {
                json.put("token", pending.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("NOTIFICATION_TOKEN", json.toString());
            // apply commits the change in memory at once and writes it to disk in the background.
            editor.apply();
        }

        // Token uploaded; clear the pending state.
        MainActivity.pendingNotification = null;
    }

    @Override
    public final void onFailure(CommonErrorRes response) {
        boolean flag = MainActivity.isActive;
        // Token upload failed; clear the pending state.
        MainActivity.pendingNotification = null;
    }

    @Override
    public final void onError(Throwable throwable) {
        boolean flag = MainActivity.isActive;
        // Request error; clear the pending state.
        MainActivity.pendingNotification = null;
    }
}
