/*
 * Feeds the notification tab pager from a fragment list supplied by the caller. The tab count is
 * the list size. Title resources are chosen by position and by the static
 * BleManager.connectionState, which is read each time a title is requested. Titles therefore
 * follow the device model at the time the pager asks for them. The text comes from resources, with
 * the resource id as a string when no context or text is available.
 */
package app.jalvivo;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.ble.BleManager;

import com.panasonic.oraldoltz.R;

import java.util.List;

public final class NotificationTabAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments;
    public final Context context;

    public NotificationTabAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm, 0);
        this.context = context;
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int tabTitleIdx;
        // DT73 uses three titles. Position 1 shows title 3, and position 2 or higher shows title
        // 2. Any other model shows title 2 for every position from 1 up.
        if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
            switch (position) {
                case 0:
                    tabTitleIdx = R.string.notificationTabTitle1;
                    break;
                case 1:
                    tabTitleIdx = R.string.notificationTabTitle3;
                    break;
                default:
                    tabTitleIdx = R.string.notificationTabTitle2;
                    break;
            }

        } else {
            switch (position) {
                case 0:
                    tabTitleIdx = R.string.notificationTabTitle1;
                    break;
                default:
                    tabTitleIdx = R.string.notificationTabTitle2;
                    break;
            }
        }
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                CharSequence text = resources.getText(tabTitleIdx);
                if (text != null) {
                    return text;
                }
            }
        }
        // Reached when there is no context, no resources or no text. The title is then the
        // resource id, not readable text.
        return String.valueOf(tabTitleIdx);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
