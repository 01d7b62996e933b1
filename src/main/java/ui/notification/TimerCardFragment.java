/*
 * Drives a timer card that blinks one tooth region at a time, in step with the playback position
 * of VideoPlayerFragment.mediaPlayer. Callers pass a brushing plan list through bindPlans or a
 * driving list through playDrivingPlan. The list and index are kept in fields so that
 * onViewCreated and onResume can apply them again. A start method builds one Runnable in tickTask,
 * which the main-looper handler runs at once and then every 1000 ms: it reads the player position,
 * clears all blinks and calls animatePart when the region should change, and uses isPartIdle so
 * that a blink already running is not restarted. The attached flag, raised in onViewCreated and
 * lowered in onDestroyView, decides whether bindPlans and updateRunCount write to views or only
 * store their input, and onPause stops both blinking and ticks.
 */
package ui.notification;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.panasonic.oraldoltz.R;

import java.util.List;

import app.brushing.AlternativeVideoItem;
import app.brushing.BrushingPlan;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * TimerCard Fragment class
 */
public class TimerCardFragment extends Fragment {

    //<editor-fold desc="Tag class fields">

    /**
     * 回数
     */
    public int brushingCount = 0;
    /**
     * 駆動開始のアニメーション表示に利用
     */
    public List<AlternativeVideoItem> drivingPlans = null;
    /**
     * 駆動プランINDEX
     */
    public int drivingIndex = 0;
    /**
     * ティック処理の実行に利用
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * 経過カウント
     */
    public int elapsedCount = 0;
    /**
     * Attachedフラグ
     */
    public boolean attached = false;
    /**
     * This is the count onViewCreated applies until updateRunCount supplies one, so a card bound before any
     * update shows 1.
     */
    public int pendingRunCount = 1;
    /**
     * Course whose card is shown selected, 0 for none; MainStatusUpdater redraws the cards when it
     * changes.
     */
    public int selectedCourse = 0;
    /**
     * ブラッシングプランリスト
     */
    public List<BrushingPlan> brushingPlans;
    /**
     * The one repeating tick Runnable. startBrushingTicker, startDrivingTicker and playDrivingPlan
     * remove it from the handler before doing anything else. cancelTicker removes it without
     * replacing it, so this field can still hold a task that is no longer scheduled.
     */
    public Runnable tickTask;
    /**
     * Shared by every view that blinks: alpha goes from 0 to 1 over 1000 ms, then reverses and
     * repeats forever, so one full fade in and out takes 2000 ms. Because the same instance is
     * attached to whichever view should blink, clearAnimations detaches it from all views before
     * another region is chosen.
     */
    public AlphaAnimation blinkAnimation;

    /**
     * Every view field stays null until onCreateView assigns it from the inflated layout.
     */
    public ConstraintLayout cardContainer;
    /**
     * Shown and restyled only by updateModeLabel; bindPlans hides it together with the battery
     * icon and the customize text.
     */
    public TextView modeLabel;
    public TextView timeText;
    public TextView brushingPartsText;
    public TextView runCountText;
    public TextView customizeText;
    public ImageView batteryIcon;
    /**
     * The three drive boxes get the course 0, 1 and 2 unselected images in bindPlans and are
     * hidden there.
     */
    public ImageView driveBox1;
    public ImageView driveBox2;
    public ImageView driveBox3;
    /**
     * The eight region views of each jaw are addressed by animatePart and isPartIdle with indices
     * 0 to 7: 0 back outside left, 1 front outside center, 2 back outside right, 3 back inside
     * left, 4 front inside center, 5 back inside right, 6 back bite left, 7 back bite right.
     */
    public ImageView upperFrontInsideCenter;
    public ImageView upperFrontOutsideCenter;
    public ImageView upperBackInsideRight;
    public ImageView upperBackOutsideRight;
    public ImageView upperBackBiteRight;
    public ImageView upperBackInsideLeft;
    public ImageView upperBackOutsideLeft;
    public ImageView upperBackBiteLeft;
    /**
     * Slot views 01 to 14 of each jaw are blinked by animateDrivingTooth for point indices 0 to
     * 13, so index 0 maps to slot 01 and index 13 to slot 14.
     */
    public ImageView upperToothSlot01;
    public ImageView upperToothSlot02;
    public ImageView upperToothSlot03;
    public ImageView upperToothSlot04;
    public ImageView upperToothSlot05;
    public ImageView upperToothSlot06;
    public ImageView upperToothSlot07;
    public ImageView upperToothSlot08;
    public ImageView upperToothSlot09;
    public ImageView upperToothSlot10;
    public ImageView upperToothSlot11;
    public ImageView upperToothSlot12;
    public ImageView upperToothSlot13;
    public ImageView upperToothSlot14;
    /**
     * Lower region views follow the same 0 to 7 index order as the upper ones. The trailing
     * comments in animatePart and isPartIdle number them 8 to 15, but the index passed in is still
     * 0 to 7.
     */
    public ImageView lowerFrontInsideCenter;
    public ImageView lowerFrontOutsideCenter;
    public ImageView lowerBackInsideRight;
    public ImageView lowerBackOutsideRight;
    public ImageView lowerBackBiteRight;
    public ImageView lowerBackInsideLeft;
    public ImageView lowerBackOutsideLeft;
    public ImageView lowerBackBiteLeft;
    public ImageView lowerToothSlot01;
    public ImageView lowerToothSlot02;
    public ImageView lowerToothSlot03;
    public ImageView lowerToothSlot04;
    public ImageView lowerToothSlot05;
    public ImageView lowerToothSlot06;
    public ImageView lowerToothSlot07;
    public ImageView lowerToothSlot08;
    public ImageView lowerToothSlot09;
    public ImageView lowerToothSlot10;
    public ImageView lowerToothSlot11;
    public ImageView lowerToothSlot12;
    public ImageView lowerToothSlot13;
    public ImageView lowerToothSlot14;

    //</editor-fold>

    public TimerCardFragment() { }

    //<editor-fold desc="Override methods">

    /**
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Primary view
     */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Setup views
        View rootView = inflater.inflate(R.layout.fragment_info_timer, container, false);
        // Each method here that writes to views, including bindPlans, updateRunCount,
        // clearAnimations and the tick Runnables, relies on these fields having been filled by
        // these lookups first.
        batteryIcon = rootView.findViewById(R.id.info_timer_battery);
        modeLabel = rootView.findViewById(R.id.info_timer_mode);
        timeText = rootView.findViewById(R.id.info_timer_time);
        // Starts invisible; bindPlans later resets its text to the initial time string but leaves
        // it hidden.
        timeText.setVisibility(View.INVISIBLE);
        runCountText = rootView.findViewById(R.id.info_timer_run_count_text);
        // Starts invisible, even though bindPlans and updateRunCount write its text.
        runCountText.setVisibility(View.INVISIBLE);
        brushingPartsText = rootView.findViewById(R.id.info_timer_brushing_parts);
        customizeText = rootView.findViewById(R.id.info_timer_customize);

        driveBox1 = rootView.findViewById(R.id.timer_device_drive_box1);
        driveBox2 = rootView.findViewById(R.id.timer_device_drive_box2);
        driveBox3 = rootView.findViewById(R.id.timer_device_drive_box3);

        // Setup tooth images
        ImageView upperToothImage = rootView.findViewById(R.id.info_timer_tooth_upper);
        upperFrontInsideCenter = rootView.findViewById(R.id.upper_front_inside_center);
        upperFrontOutsideCenter = rootView.findViewById(R.id.upper_front_outside_center);
        upperBackInsideRight = rootView.findViewById(R.id.upper_back_inside_right);
        upperBackOutsideRight = rootView.findViewById(R.id.upper_back_outside_right);
        upperBackBiteRight = rootView.findViewById(R.id.upper_back_bite_right);
        upperBackInsideLeft = rootView.findViewById(R.id.upper_back_inside_left);
        upperBackOutsideLeft = rootView.findViewById(R.id.upper_back_outside_left);
        upperBackBiteLeft = rootView.findViewById(R.id.upper_back_bite_left);
        upperToothSlot01 = rootView.findViewById(R.id.up_teeth_01);
        upperToothSlot02 = rootView.findViewById(R.id.up_teeth_02);
        upperToothSlot03 = rootView.findViewById(R.id.up_teeth_03);
        upperToothSlot04 = rootView.findViewById(R.id.up_teeth_04);
        upperToothSlot05 = rootView.findViewById(R.id.up_teeth_05);
        upperToothSlot06 = rootView.findViewById(R.id.up_teeth_06);
        upperToothSlot07 = rootView.findViewById(R.id.up_teeth_07);
        upperToothSlot08 = rootView.findViewById(R.id.up_teeth_08);
        upperToothSlot09 = rootView.findViewById(R.id.up_teeth_09);
        upperToothSlot10 = rootView.findViewById(R.id.up_teeth_10);
        upperToothSlot11 = rootView.findViewById(R.id.up_teeth_11);
        upperToothSlot12 = rootView.findViewById(R.id.up_teeth_12);
        upperToothSlot13 = rootView.findViewById(R.id.up_teeth_13);
        upperToothSlot14 = rootView.findViewById(R.id.up_teeth_14);

        ImageView lowerToothImage = rootView.findViewById(R.id.info_timer_tooth_lower);
        lowerFrontInsideCenter = rootView.findViewById(R.id.lower_front_inside_center);
        lowerFrontOutsideCenter = rootView.findViewById(R.id.lower_front_outside_center);
        lowerBackInsideRight = rootView.findViewById(R.id.lower_back_inside_right);
        lowerBackOutsideRight = rootView.findViewById(R.id.lower_back_outside_right);
        lowerBackBiteRight = rootView.findViewById(R.id.lower_back_bite_right);
        lowerBackInsideLeft = rootView.findViewById(R.id.lower_back_inside_left);
        lowerBackOutsideLeft = rootView.findViewById(R.id.lower_back_outside_left);
        lowerBackBiteLeft = rootView.findViewById(R.id.lower_back_bite_left);
        lowerToothSlot01 = rootView.findViewById(R.id.low_teeth_01);
        lowerToothSlot02 = rootView.findViewById(R.id.low_teeth_02);
        lowerToothSlot03 = rootView.findViewById(R.id.low_teeth_03);
        lowerToothSlot04 = rootView.findViewById(R.id.low_teeth_04);
        lowerToothSlot05 = rootView.findViewById(R.id.low_teeth_05);
        lowerToothSlot06 = rootView.findViewById(R.id.low_teeth_06);
        lowerToothSlot07 = rootView.findViewById(R.id.low_teeth_07);
        lowerToothSlot08 = rootView.findViewById(R.id.low_teeth_08);
        lowerToothSlot09 = rootView.findViewById(R.id.low_teeth_09);
        lowerToothSlot10 = rootView.findViewById(R.id.low_teeth_10);
        lowerToothSlot11 = rootView.findViewById(R.id.low_teeth_11);
        lowerToothSlot12 = rootView.findViewById(R.id.low_teeth_12);
        lowerToothSlot13 = rootView.findViewById(R.id.low_teeth_13);
        lowerToothSlot14 = rootView.findViewById(R.id.low_teeth_14);

        cardContainer = rootView.findViewById(R.id.card_timer_container);


        // 点滅アニメーションの定義
        // 濃度変更アニメーション
        blinkAnimation = new AlphaAnimation(0, 1);
        // 変化が終わった状態を維持するか否か
        blinkAnimation.setFillAfter(false);
        // 繰り返し時に変化の方向を反転
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        // 表示・非表示の繰り返し回数
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        // アニメーションのリズム
        blinkAnimation.setDuration(1000);

        // データ反映
        MainActivity parentActivity = (MainActivity) getActivity();
        // Without a parent activity no list is stored here. When attached is still false,
        // bindPlans only stores the list and the views are filled when onViewCreated runs.
        if (parentActivity != null) bindPlans(parentActivity.currentList);

        return rootView;
    }

    /**
     * {@inheritDoc}<br>
     * 後処理（Handlerの解放）
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Once the handler is null, onPause skips clearing and cancelTicker does nothing.
        if (this.handler != null) this.handler = null;
    }

    /**
     * {@inheritDoc}<br> Attachedフラグを下ろす
     *
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public final void onDestroyView() {
        // From here on, bindPlans and updateRunCount go back to only storing their input. Those
        // stored values are applied when onViewCreated runs for the next view.
        super.onDestroyView();
        this.attached = false;
    }

    /**
     * {@inheritDoc}<br>アニメーション停止
     *
     * @see #onResume()
     */
    @Override
    public final void onPause() {
        super.onPause();
        // The handler check guards both steps, so nothing is cleared or cancelled after onDestroy has
        // released it.
        if (this.handler != null) {
            // Both steps run on the main thread, which is the same looper the tick is posted to,
            // so no tick can run between them. After cancelTicker, no blink is set again while
            // paused.
            clearAnimations();
            cancelTicker();
        }
    }

    /**
     * onPause後の処理<br>アニメーションの再開処理
     *
     * @see #onPause()
     */
    @Override
    public final void onResume() {
        super.onResume();
        // The activity is needed only to read the current brushing index; a null activity skips
        // any restart.
        MainActivity parentActivity = (MainActivity) getActivity();
        // A non-null drivingPlans means playDrivingPlan ran after the last bindPlans, so the
        // driving entry at drivingIndex is restarted; otherwise the brushing ticker is restarted.
        if (this.drivingPlans != null) {
            // Restarts only while the player exists and reports isPlaying. If the video was paused
            // before leaving and returning, no ticker starts and the card stays as onPause cleared
            // it.
            if (parentActivity != null && VideoPlayerFragment.mediaPlayer != null && VideoPlayerFragment.mediaPlayer.isPlaying()) {
                playDrivingPlan(this.drivingIndex, this.drivingPlans);
            }
        } else {
            // Same player condition as in the driving branch above.
            if (parentActivity != null && VideoPlayerFragment.mediaPlayer != null && VideoPlayerFragment.mediaPlayer.isPlaying()) {
                // getCurrentCount supplies the index into brushingPlans. An index outside the list
                // makes startBrushingTicker return right after removing the old task.
                startBrushingTicker(parentActivity.getCurrentCount(), this.brushingPlans);
            }
        }
    }

    /**
     * {@inheritDoc}<br>Attachedフラグを上げる<br>
     *
     * @see #onCreateView(LayoutInflater, ViewGroup, Bundle)
     */
    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        // Raised before bindPlans so that the call writes the views instead of only storing the
        // list.
        this.attached = true;
        // Binding again resets drivingPlans to null, so after the view is recreated, onResume
        // resumes the brushing ticker rather than a stored driving plan.
        bindPlans(this.brushingPlans);
        // Runs after bindPlans, so the pending run count replaces the count that bindPlans read
        // from preferences.
        updateRunCount(this.pendingRunCount);
    }
    //</editor-fold>

    /**
     * Bind data<br>
     * データを反映
     *
     * @param brushingPlans ブラッシングプランリスト
     */
    public final void bindPlans(final List<BrushingPlan> brushingPlans) {

        // Take data
        this.drivingPlans = null;
        // The list is stored even when not attached, so onViewCreated can bind it later. Resetting
        // drivingPlans to null above makes onResume resume the brushing ticker instead of a driving plan.
        this.brushingPlans = brushingPlans;

        // Attached?
        if (!this.attached) return;

        // Setup views
        // Battery
        this.batteryIcon.setVisibility(View.INVISIBLE);
        // 設定モード名
        this.modeLabel.setVisibility(View.INVISIBLE);
        // カスタマイズ
        this.customizeText.setVisibility(View.INVISIBLE);
        // time text
        this.timeText.setText(R.string.textCardTimerFragmentInitTime);
        // count
        this.brushingCount = ApplicationCustom.prefs.getInt("brushingCount", 0);
        // The count read from the preferences key "brushingCount" (0 when absent) is placed
        // between the before and after strings. With a stored 3, the text is the before string,
        // then "3", then the after string.
        String text;
        // getString needs the fragment added to its host, so a fragment that is not added gets an
        // empty text instead.
        if (isAdded()) {
            text = getString(R.string.textCardTimerFragmentBefore) + this.brushingCount + getString(R.string.textCardTimerFragmentAfter);
            runCountText.setText(text);
        } else {
            runCountText.setText("");
        }

        // Drive boxes
        this.driveBox1.setImageResource(R.drawable.ic_course_0_card_unselected);
        // All three boxes get unselected images and are then hidden, so no course is shown as
        // selected here.
        this.driveBox2.setImageResource(R.drawable.ic_course_1_card_unselected);
        this.driveBox3.setImageResource(R.drawable.ic_course_2_card_unselected);
        this.driveBox1.setVisibility(View.INVISIBLE);
        this.driveBox2.setVisibility(View.INVISIBLE);
        this.driveBox3.setVisibility(View.INVISIBLE);

        // Reset metrics
        this.elapsedCount = 0;
        // With elapsedCount back at 0, clearing blinks and removing the tick leave the card idle
        // until a start method runs.
        clearAnimations();
        cancelTicker();
    }

    /**
     * Removes the pending tick but keeps the Runnable in tickTask. Nothing happens when no task
     * has been built yet, or after onDestroy has released the handler.
     */
    public final void cancelTicker() {
        if (this.tickTask != null && this.handler != null)
            this.handler.removeCallbacks(this.tickTask);
    }

    public final void updateRunCount(final int runCount) {
        // Stored before the attach check so onViewCreated can reapply it. Before attach, nothing else happens.
        this.pendingRunCount = runCount;
        if (!this.attached) return;
        // Uses the same text format as bindPlans but with the supplied count, so 2 gives the
        // before string, "2", then the after string. When the fragment is not added, the text is
        // emptied.
        String text;
        if (isAdded()) {
            text = getString(R.string.textCardTimerFragmentBefore) + runCount + getString(R.string.textCardTimerFragmentAfter);
            runCountText.setText(text);
        } else {
            runCountText.setText("");
        }
    }

    /**
     * すべてのアニメーションを停止
     */
    public final void clearAnimations() {
        // Detaches the animation from all 16 region views and all 28 slot views. Afterwards
        // getAnimation returns null for each of them, which makes isPartIdle report any index from
        // 0 to 7 as idle.
        this.upperFrontInsideCenter.setAnimation(null);
        this.upperFrontOutsideCenter.setAnimation(null);
        this.upperBackInsideRight.setAnimation(null);
        this.upperBackOutsideRight.setAnimation(null);
        this.upperBackBiteRight.setAnimation(null);
        this.upperBackInsideLeft.setAnimation(null);
        this.upperBackOutsideLeft.setAnimation(null);
        this.upperBackBiteLeft.setAnimation(null);
        this.lowerFrontInsideCenter.setAnimation(null);
        this.lowerFrontOutsideCenter.setAnimation(null);
        this.lowerBackInsideRight.setAnimation(null);
        this.lowerBackOutsideRight.setAnimation(null);
        this.lowerBackBiteRight.setAnimation(null);
        this.lowerBackInsideLeft.setAnimation(null);
        this.lowerBackOutsideLeft.setAnimation(null);
        this.lowerBackBiteLeft.setAnimation(null);
        this.upperToothSlot01.setAnimation(null);
        this.upperToothSlot02.setAnimation(null);
        this.upperToothSlot03.setAnimation(null);
        this.upperToothSlot04.setAnimation(null);
        this.upperToothSlot05.setAnimation(null);
        this.upperToothSlot06.setAnimation(null);
        this.upperToothSlot07.setAnimation(null);
        this.upperToothSlot08.setAnimation(null);
        this.upperToothSlot09.setAnimation(null);
        this.upperToothSlot10.setAnimation(null);
        this.upperToothSlot11.setAnimation(null);
        this.upperToothSlot12.setAnimation(null);
        this.upperToothSlot13.setAnimation(null);
        this.upperToothSlot14.setAnimation(null);
        this.lowerToothSlot01.setAnimation(null);
        this.lowerToothSlot02.setAnimation(null);
        this.lowerToothSlot03.setAnimation(null);
        this.lowerToothSlot04.setAnimation(null);
        this.lowerToothSlot05.setAnimation(null);
        this.lowerToothSlot06.setAnimation(null);
        this.lowerToothSlot07.setAnimation(null);
        this.lowerToothSlot08.setAnimation(null);
        this.lowerToothSlot09.setAnimation(null);
        this.lowerToothSlot10.setAnimation(null);
        this.lowerToothSlot11.setAnimation(null);
        this.lowerToothSlot12.setAnimation(null);
        this.lowerToothSlot13.setAnimation(null);
        this.lowerToothSlot14.setAnimation(null);
    }

    /**
     * ブラッシングプランを使用して再生動画に同期させたティック処理<br>動画時間とLUT使用
     *
     * @param index        プランindex
     * @param brushingPlan プラン
     */
    public final void startBrushingTicker(final int index, final List<BrushingPlan> brushingPlan) {
        // The previous tick is removed before the checks below, so an early return still leaves no
        // old ticker scheduled.
        if (this.tickTask != null)
            this.handler.removeCallbacks(this.tickTask);
        // A null list, or an index outside 0 to size minus 1, ends here with no ticker.
        if (brushingPlan == null || index < 0 || index >= brushingPlan.size()) return;
        // A plan list of exactly four entries uses the longer region boundaries of 10400, 19600
        // and 30000 ms; a list of any other size uses 9000, 18000 and 27000 ms.
        final boolean fourSlots = brushingPlan.size() == 4;
        final boolean up = brushingPlan.get(index).upper;
        final int positionStart = brushingPlan.get(index).firstPosition;
        final int positionCenter = brushingPlan.get(index).secondPosition;
        final int positionEnd = brushingPlan.get(index).thirdPosition;
        // A -1 in secondPosition or thirdPosition makes the entry a single-region plan that blinks
        // only firstPosition.
        if (positionCenter == -1 || positionEnd == -1) {
            // Single part
            this.tickTask = new Runnable() {
                @Override
                public synchronized void run() {

                    // With no player, the tick does nothing but still reposts itself below.
                    if (VideoPlayerFragment.mediaPlayer != null) {
                        int time = 0;
                        try {
                            // getCurrentPosition is in milliseconds. If it throws, time stays 0
                            // and the tick acts as if playback were at its start, restarting the
                            // first region's blink.
                            time = VideoPlayerFragment.mediaPlayer.getCurrentPosition();
                        } catch (Exception ignored) {
                        }
                        // LUTに寄せる
                        if (time == 0) {
                            // At position 0, the first region's blink is always restarted fresh,
                            // even if it was already running.
                            clearAnimations();
                            animatePart(TimerCardFragment.this, positionStart, up);
                        } else if (time > 0 && time < 4000) {
                            // isAnimatingチェック
                            if (isPartIdle(TimerCardFragment.this, positionStart, up)) {
                                clearAnimations();
                                animatePart(TimerCardFragment.this, positionStart, up);
                            }
                        } else if (4000 <= time) {
                            // From 4000 ms on, every tick clears all blinks, leaving the card
                            // blank while the video continues.
                            clearAnimations();
                        }
                    }

                    // Reposts every 1000 ms whatever the player state. Only removeCallbacks,
                    // through cancelTicker, onPause or a new start method, stops the chain.
                    TimerCardFragment.this.handler.postDelayed(this, 1000);
                }
            };
        } else {
            // Three parts
            this.tickTask = new Runnable() {
                @Override
                public synchronized void run() {
                    int time1;
                    int time2;
                    int time3;
                    // The boundaries come from the list size captured in fourSlots when the ticker
                    // was built, not from the list at tick time.
                    if (fourSlots) {
                        time1 = 10400;
                        time2 = 19600;
                        time3 = 30000;
                    } else {
                        time1 = 9000;
                        time2 = 18000;
                        time3 = 27000;
                    }
                    if (VideoPlayerFragment.mediaPlayer != null) {
                        int time = 0;
                        try {
                            time = VideoPlayerFragment.mediaPlayer.getCurrentPosition();
                        } catch (Exception ignored) {
                        }
                        // LUTに寄せる
                        if (time == 0) {
                            clearAnimations();
                            animatePart(TimerCardFragment.this, positionStart, up);
                        } else if (time > 0 && time < time1) { // 9000 or 10400
                            // isAnimatingチェック
                            if (isPartIdle(TimerCardFragment.this, positionStart, up)) {
                                clearAnimations();
                                animatePart(TimerCardFragment.this, positionStart, up);
                            }
                        } else if (time1 == time) { // 9000 or 10400
                            // An exact match on time1 switches to the center region at once.
                            clearAnimations();
                            animatePart(TimerCardFragment.this, positionCenter, up);
                        } else if (time1 < time && time < time2) { // 9000 or 10400 ~ 18000 or 19600
                            // isAnimatingチェック
                            if (isPartIdle(TimerCardFragment.this, positionCenter, up)) {
                                clearAnimations();
                                animatePart(TimerCardFragment.this, positionCenter, up);
                            }
                        } else if (time2 == time) { // 18000 or 19600
                            // An exact match on time2 switches to the third region at once.
                            clearAnimations();
                            animatePart(TimerCardFragment.this, positionEnd, up);
                        } else if (time2 <= time && time <= time3) { // 18000 or 19600 ~ 27000 or 30000
                            // isAnimatingチェック
                            if (isPartIdle(TimerCardFragment.this, positionEnd, up)) {
                                clearAnimations();
                                animatePart(TimerCardFragment.this, positionEnd, up);
                            }
                        } else if (time3 <= time) { // 27000 or 30000
                            // Only positions above time3 reach here, since time3 itself matches
                            // the range above. With three entries, 27500 ms clears the card.
                            clearAnimations();
                        }
                    }

                    TimerCardFragment.this.handler.postDelayed(this, 1000);
                }
            };
        }
        // The first run is posted at once only when a player exists. Otherwise tickTask is built
        // but not scheduled, and onResume or another start call is needed to run it.
        if (VideoPlayerFragment.mediaPlayer != null) {
            this.handler.post(this.tickTask);
        }
    }

    /**
     * 駆動プランでティック処理を開始
     *
     * @param index        index
     * @param drivingPlans 駆動プランリスト
     */
    public final void startDrivingTicker(final int index, final List<AlternativeVideoItem> drivingPlans) {
        // As in startBrushingTicker, the old tick is removed before the range check, so an early
        // return leaves none scheduled.
        if (this.tickTask != null)
            this.handler.removeCallbacks(this.tickTask);
        if (drivingPlans == null || index < 0 || index >= drivingPlans.size()) return;
        // All three regions are read and used in turn; unlike the brushing ticker, this one has no
        // single-region case.
        final boolean up = drivingPlans.get(index).upper;
        final int position1 = drivingPlans.get(index).firstPosition;
        final int position2 = drivingPlans.get(index).secondPosition;
        final int position3 = drivingPlans.get(index).thirdPosition;
        this.tickTask = new Runnable() {
            @Override
            public synchronized void run() {
                if (VideoPlayerFragment.mediaPlayer != null) {
                    int time = 0;
                    try {
                        // Integer division gives whole seconds, so 7999 ms becomes 7 and each
                        // boundary test below covers a whole second.
                        time = VideoPlayerFragment.mediaPlayer.getCurrentPosition() / 1000;
                    } catch (Exception ignored) {
                    }
                    // LUTに寄せる
                    if (time == 0) {
                        clearAnimations();
                        animatePart(TimerCardFragment.this, position1, up);
                    } else if (time > 0 && time < 7) {
                        // isAnimatingチェック
                        if (isPartIdle(TimerCardFragment.this, position1, up)) {
                            clearAnimations();
                            animatePart(TimerCardFragment.this, position1, up);
                        }
                    } else if (7 == time) {
                        clearAnimations();
                        animatePart(TimerCardFragment.this, position2, up);
                    } else if (7 < time && time < 14) {
                        // isAnimatingチェック
                        if (isPartIdle(TimerCardFragment.this, position2, up)) {
                            clearAnimations();
                            animatePart(TimerCardFragment.this, position2, up);
                        }
                    } else if (14 == time) {
                        clearAnimations();
                        animatePart(TimerCardFragment.this, position3, up);
                    } else if (14 <= time && time <= 21) {
                        // isAnimatingチェック
                        if (isPartIdle(TimerCardFragment.this, position3, up)) {
                            clearAnimations();
                            animatePart(TimerCardFragment.this, position3, up);
                        }
                    } else if (21 <= time) {
                        clearAnimations();
                    }
                }

                // Reposts every second whatever the player state, as the brushing ticker does.
                TimerCardFragment.this.handler.postDelayed(this, 1000);
            }
        };
        // As in the brushing ticker, the first run is posted only when a player exists.
        if (VideoPlayerFragment.mediaPlayer != null) {
            this.handler.post(this.tickTask);
        }
    }

    /**
     * 駆動開始プランの再生 ＆ ティック処理開始<br>アニメーションの開始位置を指定
     *
     * @param index        index
     * @param drivingPlans 駆動プランリスト
     */
    public final void playDrivingPlan(final int index, final List<AlternativeVideoItem> drivingPlans) {
        // The list and index are stored first so that onResume can restart this same driving plan. They
        // stay stored even if reading the entry below throws.
        this.drivingPlans = drivingPlans;
        this.drivingIndex = index;
        // The previous tick is removed and blinks are cleared before the entry is read, so a
        // failed read leaves a blank card with no ticker.
        if (this.tickTask != null)
            this.handler.removeCallbacks(this.tickTask);
        clearAnimations();
        try {
            final boolean up = drivingPlans.get(index).upper;
            // pointPosition selects a single tooth slot, and firstPosition selects the first
            // region for the region ticker.
            final int position1 = drivingPlans.get(index).pointPosition;
            final int position2 = drivingPlans.get(index).firstPosition;
            // With no player nothing starts, although drivingPlans and drivingIndex are already
            // stored for onResume.
            if (VideoPlayerFragment.mediaPlayer != null) {
                // The region ticker is used when there is no point position (-1) or when the entry
                // also has a first region. Only a point position together with firstPosition -1
                // blinks a single slot: for example, pointPosition 5 and firstPosition -1 blink
                // slot 06 of the chosen jaw, with no ticker.
                if (position1 == -1 || position2 != -1) {
                    startDrivingTicker(index, drivingPlans);
                } else {
                    animateDrivingTooth(position1, up);
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null list or an index outside the list, is printed and
            // swallowed. drivingPlans and drivingIndex keep the values stored above.
            e.printStackTrace();
        }
    }

    /**
     * ポイント駆動の歯に対してアニメーション処理
     *
     * @param index       歯のindex
     * @param upperTeeths 上の歯か否か
     */
    public final void animateDrivingTooth(final int index, final boolean upperTeeths) {
        // The label is set to the point-driving string before the slot is chosen, so it changes
        // even for an index that has no slot.
        this.brushingPartsText.setText(
                getString(R.string.textCardTimerFragmentBrushingPartPointDriving)
        );
        // Indices 0 to 13 map to slots 01 to 14 of the chosen jaw, and other values blink nothing.
        // No ticker follows, so the blink lasts until clearAnimations runs, for instance from
        // onPause or the next bindPlans.
        if (upperTeeths) {
            switch (index) {
                case 0:
                    this.upperToothSlot01.setAnimation(this.blinkAnimation);
                    break;//0
                case 1:
                    this.upperToothSlot02.setAnimation(this.blinkAnimation);
                    break;//1
                case 2:
                    this.upperToothSlot03.setAnimation(this.blinkAnimation);
                    break;//2
                case 3:
                    this.upperToothSlot04.setAnimation(this.blinkAnimation);
                    break;//3
                case 4:
                    this.upperToothSlot05.setAnimation(this.blinkAnimation);
                    break;//4
                case 5:
                    this.upperToothSlot06.setAnimation(this.blinkAnimation);
                    break;//5
                case 6:
                    this.upperToothSlot07.setAnimation(this.blinkAnimation);
                    break;//6
                case 7:
                    this.upperToothSlot08.setAnimation(this.blinkAnimation);
                    break;//7
                case 8:
                    this.upperToothSlot09.setAnimation(this.blinkAnimation);
                    break;//8
                case 9:
                    this.upperToothSlot10.setAnimation(this.blinkAnimation);
                    break;//9
                case 10:
                    this.upperToothSlot11.setAnimation(this.blinkAnimation);
                    break;//10
                case 11:
                    this.upperToothSlot12.setAnimation(this.blinkAnimation);
                    break;//11
                case 12:
                    this.upperToothSlot13.setAnimation(this.blinkAnimation);
                    break;//12
                case 13:
                    this.upperToothSlot14.setAnimation(this.blinkAnimation);
                    break;//13
            }
        } else {
            switch (index) {
                case 0:
                    this.lowerToothSlot01.setAnimation(this.blinkAnimation);
                    break;//0
                case 1:
                    this.lowerToothSlot02.setAnimation(this.blinkAnimation);
                    break;//1
                case 2:
                    this.lowerToothSlot03.setAnimation(this.blinkAnimation);
                    break;//2
                case 3:
                    this.lowerToothSlot04.setAnimation(this.blinkAnimation);
                    break;//3
                case 4:
                    this.lowerToothSlot05.setAnimation(this.blinkAnimation);
                    break;//4
                case 5:
                    this.lowerToothSlot06.setAnimation(this.blinkAnimation);
                    break;//5
                case 6:
                    this.lowerToothSlot07.setAnimation(this.blinkAnimation);
                    break;//6
                case 7:
                    this.lowerToothSlot08.setAnimation(this.blinkAnimation);
                    break;//7
                case 8:
                    this.lowerToothSlot09.setAnimation(this.blinkAnimation);
                    break;//8
                case 9:
                    this.lowerToothSlot10.setAnimation(this.blinkAnimation);
                    break;//9
                case 10:
                    this.lowerToothSlot11.setAnimation(this.blinkAnimation);
                    break;//10
                case 11:
                    this.lowerToothSlot12.setAnimation(this.blinkAnimation);
                    break;//11
                case 12:
                    this.lowerToothSlot13.setAnimation(this.blinkAnimation);
                    break;//12
                case 13:
                    this.lowerToothSlot14.setAnimation(this.blinkAnimation);
                    break;//13
            }
        }
    }

    /**
     * 各ティックで磨き部位に対してアニメーション処理
     *
     * @param t            this
     * @param index        磨き部位のindex
     * @param upperTeeths  上の歯か否か
     */
    public static void animatePart(
            final TimerCardFragment t,
            final int index,
            final boolean upperTeeths) {
        // Static, so callers pass the fragment; the tick Runnables pass TimerCardFragment.this.
        // Each case attaches the shared blink and sets the label to the outside, inside or bite
        // string, and an index outside 0 to 7 changes neither. It does not detach other views, so
        // callers run clearAnimations first.
        if (upperTeeths) {
            switch (index) {
                case 0:
                    t.upperBackOutsideLeft.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartOutside)
                    );
                    break;//0
                case 1:
                    t.upperFrontOutsideCenter.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartOutside)
                    );
                    break;//1
                case 2:
                    t.upperBackOutsideRight.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartOutside)
                    );
                    break;//2
                case 3:
                    t.upperBackInsideLeft.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartInside)
                    );
                    break;//3
                case 4:
                    t.upperFrontInsideCenter.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartInside)
                    );
                    break;//4
                case 5:
                    t.upperBackInsideRight.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartInside)
                    );
                    break;//5
                case 6:
                    t.upperBackBiteLeft.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartBite)
                    );
                    break;//6
                case 7:
                    t.upperBackBiteRight.setAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartBite)
                    );
                    break;//7
            }
        } else {
            // The lower jaw uses startAnimation while the upper jaw uses setAnimation. Both leave
            // getAnimation returning blinkAnimation, which is what isPartIdle reads.
            switch (index) {
                case 0:
                    t.lowerBackOutsideLeft.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartOutside)
                    );
                    break;//8
                case 1:
                    t.lowerFrontOutsideCenter.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartOutside)
                    );
                    break;//9
                case 2:
                    t.lowerBackOutsideRight.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartOutside)
                    );
                    break;//10
                case 3:
                    t.lowerBackInsideLeft.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartInside)
                    );
                    break;//11
                case 4:
                    t.lowerFrontInsideCenter.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartInside)
                    );
                    break;//12
                case 5:
                    t.lowerBackInsideRight.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartInside)
                    );
                    break;//13
                case 6:
                    t.lowerBackBiteLeft.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartBite)
                    );
                    break;//14
                case 7:
                    t.lowerBackBiteRight.startAnimation(t.blinkAnimation);
                    t.brushingPartsText.setText(
                            t.getString(R.string.textCardTimerFragmentBrushingPartBite)
                    );
                    break;//15
            }
        }
    }

    /**
     * 各indexに対してアニメーション中でないか判定
     *
     * @param t            this
     * @param index        磨き部位のindex
     * @param upperTeeths  上の歯か否か
     * @return アニメーション中または範囲外のindexならfalse, それ以外はtrue
     */
    public static boolean isPartIdle(final TimerCardFragment t, final int index, final boolean upperTeeths) {
        // Starts true and turns false when the indexed view has an animation attached or the index
        // is outside 0 to 7. The tickers reanimate only on true, so a region index outside that
        // range never clears or sets blinks within its time range.
        boolean b = true;
        if (upperTeeths) {
            switch (index) {
                case 0:
                    if (t.upperBackOutsideLeft.getAnimation() != null) b = false;
                    break;//0
                case 1:
                    if (t.upperFrontOutsideCenter.getAnimation() != null) b = false;
                    break;//1
                case 2:
                    if (t.upperBackOutsideRight.getAnimation() != null) b = false;
                    break;//2
                case 3:
                    if (t.upperBackInsideLeft.getAnimation() != null) b = false;
                    break;//3
                case 4:
                    if (t.upperFrontInsideCenter.getAnimation() != null) b = false;
                    break;//4
                case 5:
                    if (t.upperBackInsideRight.getAnimation() != null) b = false;
                    break;//5
                case 6:
                    if (t.upperBackBiteLeft.getAnimation() != null) b = false;
                    break;//6
                case 7:
                    if (t.upperBackBiteRight.getAnimation() != null) b = false;
                    break;//7
                default:
                    b = false;
                    break;
            }
        } else {
            // Lower-jaw cases check the same region order as the upper jaw, using indices 0 to 7.
            switch (index) {
                case 0:
                    if (t.lowerBackOutsideLeft.getAnimation() != null) b = false;
                    break;//8
                case 1:
                    if (t.lowerFrontOutsideCenter.getAnimation() != null) b = false;
                    break;//9
                case 2:
                    if (t.lowerBackOutsideRight.getAnimation() != null) b = false;
                    break;//10
                case 3:
                    if (t.lowerBackInsideLeft.getAnimation() != null) b = false;
                    break;//11
                case 4:
                    if (t.lowerFrontInsideCenter.getAnimation() != null) b = false;
                    break;//12
                case 5:
                    if (t.lowerBackInsideRight.getAnimation() != null) b = false;
                    break;//13
                case 6:
                    if (t.lowerBackBiteLeft.getAnimation() != null) b = false;
                    break;//14
                case 7:
                    if (t.lowerBackBiteRight.getAnimation() != null) b = false;
                    break;//15
                default:
                    b = false;
                    break;
            }
        }
        return b;
    }

    /**
     * モード名設定
     *
     * @param modeType モードタイプ
     */
    public final void updateModeLabel(final int modeType) {
        // Values 0 to 5 are handled, and any other value leaves both the label and the customize
        // text unchanged. Only 0 touches customizeText, hiding it together with the label. Values
        // 1 to 5 show the label with its string and a background drawable fetched with a null
        // theme.
        switch (modeType) {
            case 0: // なし
                this.modeLabel.setVisibility(View.INVISIBLE);
                this.customizeText.setVisibility(View.INVISIBLE);
                break;
            case 1: // WClean
                this.modeLabel.setVisibility(View.VISIBLE);
                this.modeLabel.setText(getString(R.string.labelModeWClean));
                this.modeLabel.setBackground(getResources().getDrawable(R.drawable.wclean_mode_corners, null));
                break;
            case 2: // Normal
                this.modeLabel.setVisibility(View.VISIBLE);
                this.modeLabel.setText(getString(R.string.labelModeNormal));
                this.modeLabel.setBackground(getResources().getDrawable(R.drawable.normal_mode_corners, null));
                break;
            case 3: // Soft
                this.modeLabel.setVisibility(View.VISIBLE);
                this.modeLabel.setText(getString(R.string.labelModeSoft));
                this.modeLabel.setBackground(getResources().getDrawable(R.drawable.soft_mode_corners, null));
                break;
            case 4: // Sensitive
                this.modeLabel.setVisibility(View.VISIBLE);
                this.modeLabel.setText(getString(R.string.labelModeSensitive));
                this.modeLabel.setBackground(getResources().getDrawable(R.drawable.sensitive_mode_corners, null));
                break;
            case 5: // WGumCare
                this.modeLabel.setVisibility(View.VISIBLE);
                this.modeLabel.setText(getString(R.string.labelModeWGamCare));
                this.modeLabel.setBackground(getResources().getDrawable(R.drawable.wgumcare_mode_corners, null));
                break;
        }
    }
}
