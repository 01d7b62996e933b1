/*
 * Closes the second initial question screen when the bound view is clicked, which brings back the
 * screen beneath it in the back stack.
 */
package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.InitializeQuestion2Activity;

public final class InitializeQuestion2CloseListener implements View.OnClickListener {
    public final InitializeQuestion2Activity activity;

    public InitializeQuestion2CloseListener(InitializeQuestion2Activity initializeQuestion2Activity) {
        this.activity = initializeQuestion2Activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
