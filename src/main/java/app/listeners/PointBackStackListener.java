package app.listeners;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;

public final class PointBackStackListener implements androidx.fragment.app.x_2.m_2 {
    public final PointDisplayActivity activity;

    public PointBackStackListener(PointDisplayActivity activity) {
        this.activity = activity;
    }

    // Updates the screen for the fragment now shown in the point container.
    @Override
    public final void a() {
        PointDisplayActivity host = this.activity;
        int id = PointDisplayActivity.DEFAULT_TAB;
        // The container may hold no fragment at this point. In that case the header is left as it
        // was, and only a shown fragment updates it.
        androidx.fragment.app.m_2 fragment = host.a0().E(R.id.point_container);
        if (fragment != null) {
            host.updateHeaderForFragment(fragment);
        }
    }
}
