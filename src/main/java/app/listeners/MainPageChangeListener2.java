/*
 * ViewPager2 callback for the main screen's cards. Every scroll state change stores the pager's
 * current item as the card position, and selecting page 0 matches the timer card's time text to
 * the BLE state.
 */
package app.listeners;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.TimerCardFragment;

/**
 * MainActivity のカード用 ViewPager のページ変化コールバック。
 * 先頭ページでは接続状態に応じてタイマー表示を切り替える。
 */
public final class MainPageChangeListener2 extends ViewPager2.OnPageChangeCallback {

    public final MainActivity activity;

    @Override
    public final void onPageScrollStateChanged(int i) {
        // The scroll state argument is ignored; the position always comes from getCurrentItem.
        activity.setCardPosition(activity.viewPager.getCurrentItem());
    }

    @Override
    public final void onPageSelected(int i) {
        if (i == 0) {
            TimerCardFragment card = activity.getSuggestionCardFragment();
            // With no suggestion card fragment there is nothing to update.
            if (card == null) {
                return;
            }
            if (activity.bleManager.isReady()) {
                // 非表示のタイマーを再表示する
                if (activity.timerActive && card.timeText.getVisibility() == View.INVISIBLE) {
                    card.timeText.setVisibility(View.VISIBLE);
                }
            } else {
                // 未接続時はタイマーを隠して初期表示に戻す
                card.timeText.setVisibility(View.INVISIBLE);
                card.timeText.setText(activity.getString(R.string.textCardTimerFragmentInitTime));
            }
        }
    }

    public MainPageChangeListener2(MainActivity activity) {
        this.activity = activity;
    }
}
