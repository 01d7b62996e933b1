package app.listeners;

import android.view.View;

import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;

public final class PointBackClickListener implements View.OnClickListener {
    public final PointDisplayActivity activity;

    public PointBackClickListener(PointDisplayActivity activity) {
        this.activity = activity;
    }

    // Pops the back stack if it has entries, otherwise closes the screen.
    @Override
    public final void onClick(View view) {
        int stack = this.activity.fragmentManager.getBackStackEntryCount();
        // With entries, only the top one is popped and
        // the activity stays open.
        if (stack > 0) {
            androidx.fragment.app.FragmentManager mgr = this.activity.fragmentManager;
            mgr.popBackStack();
        } else {
            this.activity.finish();
        }
    }
}
