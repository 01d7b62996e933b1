package app.listeners;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import com.panasonic.oraldoltz.R;

import fragment.TimerCardFragment;
import jp.zennolor.teeth.doltz.activity.MainActivity;

/**
 * MainActivity のカード用 ViewPager のページ変化コールバック。
 * 先頭ページでは接続状態に応じてタイマー表示を切り替える。
 */
public final class MainPageChangeListener2 extends ViewPager2.e_2 {

    public final MainActivity activity;

    /**
     * Ignores its argument and stores the pager's current item, so the saved card position always
     * matches what the pager shows.
     */
    @Override
    public final void a(int i) {
        activity.setCardPosition(activity.viewPager.getCurrentItem());
    }

    @Override
    public final void c(int i) {
        // Only i == 0 is handled; other values leave the timer card untouched.
        if (i == 0) {
            TimerCardFragment card = activity.getTimerCardFragment();
            if (card == null) {
                // With no timer card available, nothing changes.
                return;
            }
            if (activity.connectionManager.connected) {
                // 非表示のタイマーを再表示する
                if (activity.timerActive && card.timerView.getVisibility() == View.INVISIBLE) {
                    // The timer is re-shown only if it is running and currently INVISIBLE; a GONE
                    // or already visible view is left alone.
                    card.setTimerVisible(true);
                }
            } else {
                // 未接続時はタイマーを隠して初期表示に戻す
                card.setTimerVisible(false);
                card.setTimerText(activity.getString(R.string.textCardTimerFragmentInitTime));
            }
        }
    }

    public MainPageChangeListener2(MainActivity activity) {
        this.activity = activity;
    }
}
