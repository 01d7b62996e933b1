/*
 * Click handler that closes every open drawer in MainActivity.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.MainActivity;

public final class MainActivityClickListener implements View.OnClickListener {
    /**
     * MainActivity
     */
    public final MainActivity activity;

    /**
     * Activityのリスナーのコンストラクタ―
     *
     * @param activity Activityインスタンス
     */
    public MainActivityClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        // closeDrawers closes all drawers, not only the one that was clicked.
        this.activity.drawerLayout.closeDrawers();
    }
}
