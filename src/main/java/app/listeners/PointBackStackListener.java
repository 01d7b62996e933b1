/*
 * Registered on PointDisplayActivity's fragment back stack. After each change, it finds the
 * fragment in point_container and hands it to updateHeaderForFragment.
 */
package app.listeners;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.PointDisplayActivity;

public final class PointBackStackListener implements androidx.fragment.app.FragmentManager.OnBackStackChangedListener {
    public final PointDisplayActivity activity;

    public PointBackStackListener(PointDisplayActivity activity) {
        this.activity = activity;
    }

    // Updates the screen for the fragment now shown in the point container.
    @Override
    public final void onBackStackChanged() {
        PointDisplayActivity host = this.activity;
        int id = PointDisplayActivity.DEFAULT_TAB;
        androidx.fragment.app.Fragment fragment = host.getSupportFragmentManager().findFragmentById(R.id.point_container);
        // When the container holds no fragment, the header is left as it was.
        if (fragment != null) {
            host.updateHeaderForFragment(fragment);
        }
    }
}
