package app.listeners;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.panasonic.oraldoltz.R;

import java.util.ArrayList;

import analytics.AnalyticsTracker;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

public final class MainMenuClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainMenuClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        // 歯磨き中はメニュー画面を表示しない
        if (this.activity.isBrushing) {
            // Cancels any earlier toast so repeated taps while brushing do not queue messages.
            if (this.activity.toast != null) {
                this.activity.toast.cancel();
                this.activity.toast = null;
            }
            this.activity.toast = Toast.makeText(this.activity, R.string.brushingMessage, Toast.LENGTH_SHORT);
            this.activity.toast.show();
            return;
        }

        // DrawerListener登録
        DrawerLayout.g_2 listener = new DrawerLayout.g_2() {
            @Override
            public final void a() {
                if (WebApiManager.INSTANCE.getCacheData().getPoint() == -1) {
                    activity.fetchPoint();
                }
            }
        };
        // The list is created on first use before adding.
        if (this.activity.drawerLayout.K == null) {
            this.activity.drawerLayout.K = new ArrayList<>();
        }
        this.activity.drawerLayout.K.add(listener);

        // メニュー画面を表示
        View drawerView = this.activity.drawerLayout.e(Gravity.START);
        // A null lookup result throws rather than being ignored.
        if (drawerView == null) {
            throw new IllegalArgumentException("No drawer view found with gravity " + DrawerLayout.j(Gravity.START));
        }
        this.activity.drawerLayout.o(drawerView);

        // "TRANS_MENU" is sent only on the opening path; the brushing branch returns before it.
        AnalyticsTracker.getInstance(this.activity.getApplicationContext()).sendEvent("TRANS_MENU", "");
    }
}
