/*
 * Hosts the point screens in one container and keeps the header title, the top action button, the
 * in-scroll action button and the two expiry texts in step with the fragment shown. onCreate
 * builds the display, exchange and coupon-list fragments once and shows the display fragment
 * first, without a back-stack entry. It then registers a back-stack listener and the click
 * listeners. showFragment swaps in another fragment on the back stack and calls
 * updateHeaderForFragment. That method picks a title and button text by fragment type and passes a
 * layout mode and two flags to setButtonVisibility.
 */
package jp.zennolor.teeth.doltz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import com.panasonic.oraldoltz.R;

import app.listeners.ActivityClickListener;
import app.listeners.DialogBaseActivity;
import app.listeners.MultiActionClickListener;
import app.listeners.PointBackClickListener;
import app.listeners.PointBackStackListener;

import ui.notification.PointCouponListFragment;
import ui.notification.PointDisplayFragment;
import ui.notification.PointExchangeFragment;
import ui.notification.PointHowToFragment;

import java.util.ArrayList;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class PointDisplayActivity extends DialogBaseActivity {

    public static final int DEFAULT_TAB = 0;
    /**
     * These three fragments are created once in onCreate and kept for reuse.
     */
    public PointDisplayFragment pointDisplayFragment;
    public PointExchangeFragment pointExchangeFragment;
    public PointCouponListFragment pointCouponFragment;

    public boolean isActive = false;
    public boolean fromExchange = false;
    /**
     * Set in onCreate; showFragment depends on it, so it must not be called before onCreate.
     */
    public FragmentManager fragmentManager;

    public HeaderWidget headerWidget;
    public Button actionButton; // 交換ボタン
    public Button actionButtonInnerScroll; // 交換ボタン
    public TextView expiredDescView; // 有効期限
    public TextView expiredDescInnerScrollView; // 有効期限

    /**
     * Each call pushes a back-stack entry, so the back key returns to the previous fragment. The
     * header is updated from the argument right away, not after the commit runs.
     */
    public void showFragment(Fragment fragment, String tag) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        trans.replace(R.id.point_container, fragment, tag);
        trans.addToBackStack(null);
        trans.commit();
        updateHeaderForFragment(fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_display);

        pointDisplayFragment = new PointDisplayFragment();
        pointExchangeFragment = new PointExchangeFragment();
        pointCouponFragment = new PointCouponListFragment();

        // activityへの参照を設定
        pointDisplayFragment.activity = this;
        pointCouponFragment.activity = this;

        FragmentManager manager = getSupportFragmentManager();
        fragmentManager = manager;

        FragmentTransaction trans = manager.beginTransaction();
        // This first replace is not added to the back stack, so the display fragment stays at the
        // bottom. It is committed asynchronously, so the header is set directly from the fragment
        // object at the end of onCreate.
        trans.replace(R.id.point_container, pointDisplayFragment, "android:switcher:2131298050:0");
        trans.commit();

        // フラグメントが切り替わったとき用のリスナ
        PointBackStackListener backStackListener = new PointBackStackListener(this);
        // The listener is registered on the same manager that showFragment uses, so it sees every
        // push and pop made there.
        fragmentManager.addOnBackStackChangedListener(backStackListener);
        actionButton = findViewById(R.id.point_action_button);
        actionButton.setOnClickListener(new ActivityClickListener(PointDisplayActivity.this, 9));
        actionButtonInnerScroll = findViewById(R.id.point_action_button_inner_scroll);
        // スクロール内用ボタン
        actionButtonInnerScroll.setOnClickListener(new MultiActionClickListener(this, 4));
        expiredDescView = findViewById(R.id.pointExpiredDesc);
        expiredDescInnerScrollView = findViewById(R.id.pointExpiredDesc_inner_scroll);

        // ヘッダ設定：背景+一つ戻る
        headerWidget = findViewById(R.id.point_display_header);

        final ImageView backBtn = headerWidget.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new PointBackClickListener(this));

        // 各アクションボタン設定
        updateHeaderForFragment(pointDisplayFragment);

        AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("TRANS_DOLTZ_POINT", "");
    }

    /**
     * ボタンのVisibilityを変更する。
     * actionButtonInnerScroll: スクロール内用ボタン（交換 ・もっと見るボタン）
     *
     * @param buttonType  ボタンタイプ
     * @param visibleMain actionButton:上部ボタン
     * @param visibleHoge actionButtonInnerScroll:スクロール内用ボタン
     */
    public void setButtonVisibility(int buttonType, boolean visibleMain, boolean visibleHoge) {
        // ポイント情報画面
        if (buttonType == 1) {
            // In mode 1 the top button and top expiry text are always GONE. The inner button
            // follows visibleMain and the inner expiry follows visibleHoge. For example, (1, true,
            // false) shows only the inner button.
            this.actionButton.setVisibility(View.GONE);
            this.expiredDescView.setVisibility(View.GONE);

            this.actionButtonInnerScroll.setVisibility(visibleMain ? View.VISIBLE : View.GONE);
            this.expiredDescInnerScrollView.setVisibility(visibleHoge ? View.VISIBLE : View.GONE);
        } else {
            // Any buttonType other than 1 lands here. The top views follow the two flags, and the
            // inner-scroll views are never VISIBLE, only INVISIBLE, which keeps their space, or
            // GONE. For (2, true, false) the top button shows, the top expiry is GONE, the inner
            // expiry is INVISIBLE and the inner button is GONE.
            this.actionButton.setVisibility(visibleMain ? View.VISIBLE : View.GONE);
            this.expiredDescView.setVisibility(visibleHoge ? View.VISIBLE : View.GONE);

            this.expiredDescInnerScrollView.setVisibility(visibleMain ? View.INVISIBLE : View.GONE);
            this.actionButtonInnerScroll.setVisibility(visibleHoge ? View.INVISIBLE : View.GONE);
        }
    }

    /**
     * フラグメントの切り替え時に、ヘッダーを更新する
     *
     * @param fragment 表示中のフラグメント
     */
    public void updateHeaderForFragment(Fragment fragment) {
        // Types are checked in this order. A fragment of any other type leaves the title, texts
        // and visibility unchanged.
        if (fragment instanceof PointDisplayFragment) {
            headerWidget.setTitle(getString(R.string.menu_WhatPoint));
            actionButtonInnerScroll.setText(R.string.pointDisplayExchange);
            setButtonVisibility(1, true, true);
        } else if (fragment instanceof PointExchangeFragment) {
            headerWidget.setTitle(getString(R.string.pointExchangeMain));
            actionButtonInnerScroll.setText(R.string.pointExchangeCoupon);
            setButtonVisibility(1, true, false);
        } else if (fragment instanceof PointHowToFragment) {
            headerWidget.setTitle(getString(R.string.pointDisplayInfo));
            // The how-to screen does not change the button text and hides both in-scroll views.
            setButtonVisibility(1, false, false);

        } else if (fragment instanceof PointCouponListFragment) {
            headerWidget.setTitle(getString(R.string.pointExchangeMain));
            actionButton.setText(R.string.pointCouponSite);
            // Only the coupon list uses mode 2, so it is the only screen that uses the top button
            // instead of the in-scroll one.
            setButtonVisibility(2, true, false);
        }
    }
}
