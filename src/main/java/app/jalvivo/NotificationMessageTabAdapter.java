/*
 * Feeds a tab pager from a fragment list supplied by the caller, with one page per list entry. Tab
 * 0 gets the first title and every later tab gets the second. Titles are read from resources.
 * Without a context, or if the text is not found, the title is the resource id as a decimal
 * string.
 */
package app.jalvivo;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.panasonic.oraldoltz.R;

import java.util.List;

public final class NotificationMessageTabAdapter extends FragmentPagerAdapter {
    public final List<Fragment> fragments;
    public final Context context;

    public NotificationMessageTabAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        // Behavior 0 is FragmentPagerAdapter's legacy setUserVisibleHint mode.
        super(fm, 0);
        this.context = context;
        this.fragments = fragments;
    }

    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        int tabTitleIdx;
        switch (position) {
            case 0:
                tabTitleIdx = R.string.notificationMsgTabTitle1;
                break;
            default:
                tabTitleIdx = R.string.notificationMsgTabTitle2;
                break;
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
        // Fallback title: the numeric resource id, not readable text.
        return String.valueOf(tabTitleIdx);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // -2 is PagerAdapter.POSITION_NONE, so on notifyDataSetChanged every page is treated as
        // removed and rebuilt from the list.
        return -2;
    }
}
