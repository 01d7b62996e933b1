/*
 * Opens the main screen's navigation drawer from the menu button. While brushing, it shows a short
 * brushingMessage toast instead. Each click removes the drawer listener added by the previous
 * click before adding a new one, so at most one is attached. That listener calls fetchPoint when
 * the drawer opens and the cached point is -1. Each open is logged as TRANS_MENU.
 */
package app.listeners;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

public final class MainMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Holds the listener added by the last click, so the next click can remove it first.
     */
    private DrawerLayout.DrawerListener drawerListener;

    public MainMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // 歯磨き中はメニュー画面を表示しない
        if (this.activity.isBrushing) {
            // A toast already on screen is cancelled, so repeated taps replace the message instead
            // of queueing it.
            if (this.activity.toast != null) {
                this.activity.toast.cancel();
                this.activity.toast = null;
            }
            this.activity.toast = Toast.makeText(this.activity, R.string.brushingMessage, Toast.LENGTH_SHORT);
            this.activity.toast.show();
            return;
        }

        // DrawerListener登録
        DrawerLayout.DrawerListener listener = new DrawerLayout.SimpleDrawerListener() {
            @Override
            public final void onDrawerOpened(View drawerView) {
                // A cached point of -1 is what triggers fetchPoint; any other value skips the
                // fetch.
                if (WebApiManager.INSTANCE.getCacheData().getPoint() == -1) {
                    activity.fetchPoint();
                }
            }
        };
        if (this.drawerListener != null) {
            this.activity.drawerLayout.removeDrawerListener(this.drawerListener);
        }
        this.drawerListener = listener;
        this.activity.drawerLayout.addDrawerListener(listener);

        // メニュー画面を表示
        // Throws when no drawer view has this gravity.
        this.activity.drawerLayout.openDrawer(Gravity.START);

        AnalyticsTracker.getInstance(this.activity.getApplicationContext()).logEvent("TRANS_MENU", "");
    }
}
