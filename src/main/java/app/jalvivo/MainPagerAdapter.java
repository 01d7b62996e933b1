/*
 * Supplies a three-page pager where every page is a new WelcomeFragment, told its page index
 * through the "position" argument.
 */
package app.jalvivo;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ui.notification.WelcomeFragment;

public final class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        // Behavior 1 is FragmentPagerAdapter's resume-only-current-fragment mode.
        super(fm, 1);
    }

    public int getCount() {
        return 3;
    }

    public Fragment getItem(int position) {
        Fragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }
}
