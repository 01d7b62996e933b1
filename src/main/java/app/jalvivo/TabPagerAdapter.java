package app.jalvivo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.Arrays;
import java.util.List;

import ui.notification.MirrorFragment;
import ui.notification.TimerCardFragment;

/**
 * Two fixed pages, mirror and then timer card. Each call to createFragment builds a fresh
 * instance for its position and keeps it in fragments, so the list holds the pages in use.
 */
public final class TabPagerAdapter extends FragmentStateAdapter {
    public final List<Fragment> fragments;
    public TabPagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        fragments = Arrays.asList(
                new MirrorFragment(),
                new TimerCardFragment()
        );
    }

    @Override
    public final int getItemCount() {
        return fragments.size();
    }

    @Override
    public final Fragment createFragment(int position) {
        Fragment fragment = position == 0 ? new MirrorFragment() : new TimerCardFragment();
        fragments.set(position, fragment);
        return fragment;
    }
}
