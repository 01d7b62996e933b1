/*
 * Supplies a five-page ViewPager in which each page is a new CalendarFragment that receives its
 * index in a "position" argument. getFragment returns the page for an index through
 * instantiateItem, which in FragmentPagerAdapter reuses a fragment already added to the manager
 * before it calls getItem.
 */
package app.jalvivo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import ui.notification.CalendarFragment;

//スワイプ動作を実装
public final class JalviVoPagerAdapter extends FragmentPagerAdapter implements AdapterView.OnItemClickListener {

    public JalviVoPagerAdapter(FragmentManager fm, Context context) {
        // 1 is FragmentPagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only the visible
        // page reaches the resumed state.
        super(fm, 1);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    @Override
    public final int getCount() {
        return 5;//合計フラグメント枚数を返す
    }

    @Override
    public final Fragment getItem(int position) {
        Fragment fragment = new CalendarFragment();

        Bundle args = new Bundle();
        // Pages receive their index, from 0 to 4, through the "position" argument.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    //Pagerインスタンスからフラグメントを取得
    public final Fragment getFragment(ViewPager pager, int position) {
        // The cast holds because getItem creates only CalendarFragment pages.
        return (CalendarFragment) this.instantiateItem(pager, position);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
