package app.listeners;

import android.view.View;

import java.util.ArrayList;

import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;

public final class PointBackClickListener implements View.OnClickListener {
    public final PointDisplayActivity activity;

    public PointBackClickListener(PointDisplayActivity activity) {
        this.activity = activity;
    }

    // Pops the back stack if it has entries, otherwise closes the screen.
    @Override
    public final void onClick(View view) {
        ArrayList<androidx.fragment.app.a_2> stack = this.activity.fragmentManager.d;
        // A missing back stack list counts as empty. With entries, only the top one is popped and
        // the activity stays open.
        if ((stack != null ? stack.size() : 0) > 0) {
            androidx.fragment.app.x_2 mgr = this.activity.fragmentManager;
            mgr.x(mgr.new o_2(-1, 0), false);
        } else {
            this.activity.finish();
        }
    }
}
