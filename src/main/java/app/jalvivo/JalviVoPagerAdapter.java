package app.jalvivo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.c0_2;
import androidx.fragment.app.m_2;
import androidx.fragment.app.x_2;
import androidx.viewpager.widget.ViewPager;

import ui.notification.CalendarFragment;

//スワイプ動作を実装
public final class JalviVoPagerAdapter extends c0_2 implements AdapterView.OnItemClickListener {

    public JalviVoPagerAdapter(x_2 fm, Context context) {
        super(fm, 1);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
    }

    @Override
    public final int c() {
        return 5;//合計フラグメント枚数を返す
    }

    @Override
    public final m_2 l(int position) {
        // Every page is a new CalendarFragment, with its index stored in the arguments under
        // "position".
        m_2 fragment = new CalendarFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.h0(args);
        return fragment;
    }

    //Pagerインスタンスからフラグメントを取得
    public final m_2 getFragment(ViewPager pager, int position) {
        // The cast holds because l creates only CalendarFragment pages.
        return (CalendarFragment) this.f(pager, position);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
