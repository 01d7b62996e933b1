package jp.zennolor.teeth.doltz.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.panasonic.oraldoltz.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import app.ble.BleListener;
import app.ble.BleManager;
import app.ble.ForwardingListener;
import app.brushing.AlternativeVideoItem;
import app.brushing.BrushingPlan;
import app.brushing.CalendarStorage;
import app.brushing.InductionData;
import app.brushing.InductionStore;
import app.brushing.NotificationItem;
import app.brushing.FollowUpNotifier;
import app.brushing.NotificationStore;
import app.brushing.SleepRingData;
import app.brushing.ToothbrushPlan;
import app.brushing.InductionPlan;
import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import app.course2.TeethState;
import app.input.SelectionState;
import app.jalvivo.TabPagerAdapter;
import app.listeners.BrushManagementCallback2;
import app.listeners.MainActivityClickListener;
import app.listeners.MainCalendarClickListener;
import app.listeners.MainActivityStopRunnable;
import app.listeners.MainActivityUpdateRunnable;
import app.listeners.MainDismissDialogsRunnable;
import app.listeners.MainInitRunnable;
import app.listeners.MainMenuClickListener;
import app.listeners.MainActivityProgressTask;
import app.listeners.MainActivityRefresher;
import app.listeners.MainModeC1Runnable;
import app.listeners.MainModeCDRunnable;
import app.listeners.MainScreenUpdater;
import app.listeners.MainStatusUpdater;
import app.listeners.StatusUpdateTask;
import app.listeners.MainPageChangeListener;
import app.listeners.MainPageChangeListener2;
import app.listeners.MainPagerLayoutListener;
import app.listeners.NotificationTokenCallback;
import app.timer.DisplayState;
import app.timer.SessionController;
import app.timer.TimerEngine;
import app.timer.TimerListener;
import app.trend.AngleState;
import app.trend.Filter;
import app.trend.StrokeTracker;
import base.BaseActivity;
import ble.BleCommandParser;
import ble.PacketParser;
import ble.PayloadEleven;
import ble.PayloadOne;
import preference.PreferenceStore;
import profile.UserProfileKey;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;
import jp.zennolor.teeth.doltz.network.webapi.openapi.model.Brush;
import ui.notification.MirrorFragment;
import ui.notification.NoOpPointCallback;
import ui.notification.TimerCardFragment;
import ui.notification.VideoPlayerFragment;

/**
 * The main screen: a pager of two cards (mirror and timer), the guidance video below them and the
 * drawer menu. A brushing session plays the course's steps in order, then the point-brush steps
 * of a course that has them; in timer mode (pref isBleUse false) the user starts it from the
 * video's play button and the session clock runs on the screen, with the toothbrush it follows the
 * brush's status frames. The end of the session is recorded and opens the result screen.
 */
public class MainActivity extends BaseActivity implements VideoPlayerFragment.OnPlayerEventListener, TimerListener, BleListener {

    /**
     * True while the main screen exists, from onCreate to onDestroy.
     */
    public static boolean isActive = false;
    /**
     * The push and in-app notification list, shared with the notification screens.
     */
    public static NotificationStore notificationStore;
    /**
     * The token item waiting for upload; NotificationTokenCallback clears it.
     */
    public static NotificationItem pendingNotification;
    /**
     * Step of currentList being brushed.
     */
    public static int brushingIndex = 0;
    /**
     * Step of routineList being brushed while advancing.
     */
    public static int sequenceIndex = 0;
    /**
     * True once the session has switched to the point-brush playlist (routineList).
     */
    public static boolean isAdvancing = false;

    public DrawerLayout drawerLayout;
    public ViewPager2 viewPager;
    public TabPagerAdapter pagerAdapter;
    public TextView pointText;
    public Toast toast;
    public boolean isBrushing = false;
    public Dialog activeDialog;
    public Dialog alertDialog2;
    public AlertDialog dialog;
    public Timer timeoutTimer;
    public TimerTask timeoutTask;
    public MeasureTask activeSession;
    public BleManager bleManager;
    public SessionController brushingMonitor;
    /**
     * Course slot (1 to 3) being brushed, taken from ApplicationCustom.lockState.
     */
    public int currentMode = 1;
    /**
     * The toothbrush record (C1, CD) a mode runnable asked for and waits on; null once answered.
     */
    public volatile String currentCommand;
    public final Object commandLock = new Object();
    /**
     * True once the toothbrush link of this screen was set up (settings read, session started).
     */
    public boolean linkStarted = false;
    /**
     * Start of the session being brushed.
     */
    public Calendar sessionStart;
    public BrushingCourse modeOneSetting;
    public BrushingCourse modeTwoSetting;
    public BrushingCourse modeThreeSetting;
    public List<BrushingPlan> currentList = new ArrayList<>();
    public List<AlternativeVideoItem> routineList = new ArrayList<>();
    public List<Brush> brushList = new ArrayList<>();
    /**
     * Brushing count the timer card shows.
     */
    public int currentSettings = 0;
    public String brushingTime = "";
    public String pendingDeviceName = "";
    public int lastResultIndex = -1;
    public boolean timerActive = false;
    public ProgressState progressState = new ProgressState();
    public boolean isBleMode = true;
    public boolean hasShownFollowUp = false;
    public boolean isRecordPending = false;
    public int cardPosition = 0;
    /**
     * Runs the session clock once a second while brushing in timer mode.
     */
    public final Handler clockHandler = new Handler(Looper.getMainLooper());
    public final Runnable clockTick = new Runnable() {
        @Override
        public void run() {
            // The controller counts 88200 units to the second.
            brushingMonitor.advanceSeconds(88200);
            clockHandler.postDelayed(this, 1000L);
        }
    };

    /**
     * Playback position and state kept while the screen is away, for VideoPlayerFragment.startPlayback.
     */
    public static final class ProgressState {
        public long seekPosition = 0;
        public int playState = 0;
        public boolean playing = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        isActive = true;

        SharedPreferences prefs = ApplicationCustom.prefs;
        // Every setup route ends here, so the first run is over (the launch screen reads this);
        // its end schedules the follow-up reminders, counted from the first start, and records the
        // app version, as the end of a data transfer does.
        if (prefs.getBoolean("firstrun", true)) {
            FollowUpNotifier.getInstance(getApplicationContext()).scheduleFollowUps();
            prefs.edit().putInt("appVersion", 4).apply();
        }
        // the day of use (the first day is day 1), which the follow-up screens and the app info read
        int elapsedDay = FollowUpNotifier.getInstance(getApplicationContext()).daysSinceFirstUse() + 1;
        SharedPreferences followUp = getSharedPreferences("FollowUp", MODE_PRIVATE);
        followUp.edit().putInt("elapsedDay", elapsedDay).apply();
        prefs.edit().putBoolean("firstrun", false).apply();
        isBleMode = prefs.getBoolean("isBleUse", true);
        bleManager = BleManager.getInstance(getApplicationContext());
        brushingMonitor = SessionController.getInstance(getApplicationContext());
        brushingMonitor.initialize();
        brushingMonitor.listener = this;

        notificationStore = NotificationStore.getInstance(getApplicationContext());
        notificationStore.load(this);
        notificationStore.removeExpired();

        initSession(true);

        drawerLayout = findViewById(R.id.main_drawer_layout);
        findViewById(R.id.main_menu_button).setOnClickListener(new MainMenuClickListener(this));
        findViewById(R.id.main_drawer_close).setOnClickListener(new MainActivityClickListener(this));
        findViewById(R.id.main_drawer_about).setOnClickListener(new DrawerEntryClickListener(AboutAppActivity.class, -1));
        findViewById(R.id.main_drawer_calendar).setOnClickListener(new MainCalendarClickListener(this));
        findViewById(R.id.main_drawer_messages).setOnClickListener(new DrawerEntryClickListener(NotificationMsgListActivity.class, -1));
        // Opened for a result, so the course description knows it is a view-only check from here.
        findViewById(R.id.main_drawer_modes).setOnClickListener(new DrawerEntryClickListener(CourseDescription2Activity.class, 0));
        // The screens that no other screen opens; none of them reads a request code, flags or its
        // caller, and the device selection reads that it was opened from here.
        findViewById(R.id.main_drawer_settings).setOnClickListener(new DrawerEntryClickListener(AppSettingActivity.class, -1));
        findViewById(R.id.main_drawer_points).setOnClickListener(new DrawerEntryClickListener(PointDisplayActivity.class, -1));
        findViewById(R.id.main_drawer_data_transfer).setOnClickListener(new DrawerEntryClickListener(DataTransferIssuanceActivity.class, -1));
        findViewById(R.id.main_drawer_brush_suggestion).setOnClickListener(new DrawerEntryClickListener(BrushSuggestionIntroActivity.class, -1));
        findViewById(R.id.main_drawer_brush_check_setting).setOnClickListener(new DrawerEntryClickListener(BrushCheckSettingActivity.class, -1));
        findViewById(R.id.main_drawer_tutorial).setOnClickListener(new DrawerEntryClickListener(Tutorial1Activity.class, -1));
        findViewById(R.id.main_drawer_dt52_update).setOnClickListener(new DrawerEntryClickListener(Dt52UpdateIntroductionActivity.class, -1));
        findViewById(R.id.main_drawer_course_intro).setOnClickListener(new DrawerEntryClickListener(CourseDescription1Activity.class, -1));
        findViewById(R.id.main_drawer_course_set).setOnClickListener(new DrawerEntryClickListener(CourseDescription5Activity.class, -1));
        findViewById(R.id.main_drawer_course_delete).setOnClickListener(new DrawerEntryClickListener(CourseDeleteActivity.class, -1));
        findViewById(R.id.main_drawer_connect).setOnClickListener(new DrawerEntryClickListener(BleDeviceSelectActivity.class, -1, "MOVIE_FROM_MAIN_MENU"));
        findViewById(R.id.main_drawer_webview_test).setOnClickListener(new DrawerEntryClickListener(WebViewTestActivity.class, -1));

        viewPager = findViewById(R.id.main_view_pager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(new MainPageChangeListener(this));
        viewPager.registerOnPageChangeCallback(new MainPageChangeListener2(this));
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new MainPagerLayoutListener(this));
        viewPager.setCurrentItem(prefs.getInt("cardPosition", 0), false);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_video_container, new VideoPlayerFragment())
                    .commitNow();
            // A start on day 2 or 3 opens that day's before-brushing comment, once: the comment
            // records showBoot<day> when it shows.
            if ((elapsedDay == 2 || elapsedDay == 3) && !followUp.getBoolean("showBoot" + elapsedDay, false)) {
                startActivity(new Intent(this, FollowUpCommentActivity.class).putExtra("followUpBefore", elapsedDay));
            }
            // A launch from a notification opens the message list on the tab of its kind, as
            // SplashActivity does for a push: push type 4 is a questionnaire, the rest are news.
            Intent launch = getIntent();
            int pushType = launch.getIntExtra("PUSH_TYPE", -1);
            if (launch.getBooleanExtra("receive_flag", false) || pushType == 1 || pushType == 4) {
                startActivity(new Intent(this, NotificationMsgListActivity.class).putExtra("SCREEN_FLAG", pushType == 4 ? 1 : 0));
            }
            // After a data transfer (DataTransferFinishActivity) the toothbrush is connected again;
            // the device selection reads that it follows a transfer and compares the courses, and
            // counts the connection for the device setting guidance.
            if (isBleMode && launch.getBooleanExtra("DATA_TRANSFER", false)) {
                startActivity(new Intent(this, BleDeviceSelectActivity.class).putExtra("DATA_TRANSFER", true)
                        .putExtra("intentGuidanceKey", true));
            }
        }

        // The brush list decides the induction prompts; the token and the points are refreshed.
        WebApiManager.INSTANCE.getBrushManagement(new BrushManagementCallback2(this));
        // The messaging service's token is posted when it is not the one last posted (kept under
        // NOTIFICATION_TOKEN by NotificationTokenCallback).
        final NotificationItem uploaded = notificationStore.loadToken();
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                if (!token.equals(uploaded.token)) {
                    pendingNotification = uploaded;
                    WebApiManager.INSTANCE.postToken(token, new NotificationTokenCallback(token));
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // the mode a connection made from the menu stored
        isBleMode = ApplicationCustom.prefs.getBoolean("isBleUse", true);
        // Back from the result screen: the finished session gives way to a new one.
        if (isRecordPending) {
            new MainActivityResetRunnable(this).run();
            VideoPlayerFragment player = getMeasureFragment();
            if (player != null) {
                player.setPlaylistAndReset(currentList);
            }
        }
        // With the toothbrush: its status frames come here; the settings it holds are read (C1,
        // and CD on the DT73), then its session and the measure timer start.
        if (isBleMode && !linkStarted && bleManager.isReady()) {
            linkStarted = true;
            bleManager.secondListener = new ForwardingListener(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    new MainModeC1Runnable(MainActivity.this).run();
                    if (BleManager.connectionState == BleManager.DeviceModel.DT73) {
                        new MainModeCDRunnable(MainActivity.this).run();
                    }
                    new app.listeners.MainActivityRefreshTask(MainActivity.this).run();
                }
            }).start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MediaPlayer player = VideoPlayerFragment.mediaPlayer;
        if (player != null) {
            try {
                progressState.seekPosition = player.getCurrentPosition();
                progressState.playing = player.isPlaying();
            } catch (IllegalStateException e) {
                progressState.playing = false;
            }
        }
        VideoPlayerFragment measureFragment = getMeasureFragment();
        progressState.playState = measureFragment != null && measureFragment.state == 1 ? 1 : 0;
        new MainDismissDialogsRunnable(this).run();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        clockHandler.removeCallbacks(clockTick);
        cancelSessionTimers();
        if (bleManager.secondListener != null && bleManager.secondListener.listener == this) {
            bleManager.secondListener = null;
        }
        super.onDestroy();
    }

    public final VideoPlayerFragment getMeasureFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_video_container);
        return fragment instanceof VideoPlayerFragment ? (VideoPlayerFragment) fragment : null;
    }

    /**
     * The timer card, or null while its page is not added.
     */
    public final TimerCardFragment getSuggestionCardFragment() {
        if (pagerAdapter == null) {
            return null;
        }
        TimerCardFragment fragment = (TimerCardFragment) pagerAdapter.fragments.get(1);
        return fragment.isAdded() ? fragment : null;
    }

    public final MirrorFragment getBrushCardFragment() {
        return (MirrorFragment) pagerAdapter.fragments.get(0);
    }

    /**
     * Index of the step being brushed in the playlist in use.
     */
    public final int getCurrentCount() {
        return isAdvancing ? sequenceIndex : brushingIndex;
    }

    public final void setCardPosition(int position) {
        cardPosition = position;
        ApplicationCustom.prefs.edit().putInt("cardPosition", position).apply();
    }

    /**
     * Fills the point cache of the web API.
     */
    public final void fetchPoint() {
        WebApiManager.INSTANCE.getPoint(new NoOpPointCallback());
    }

    /**
     * Shows the first due brush-check (type 1) or brush-change (type 2) prompt for a brush the user
     * has, or for any brush when the list is empty.
     */
    public final void showInductionDialogs() {
        if (isFinishing() || isBrushing) {
            return;
        }
        InductionStore store = InductionStore.getInstance(getApplicationContext());
        store.load(this);
        for (int type = 1; type <= 2; type++) {
            for (InductionData item : store.getDueItems(type)) {
                if (!brushList.isEmpty() && !hasBrush(item.targetBrush)) {
                    continue;
                }
                View layout = LayoutInflater.from(this).inflate(R.layout.alert_dialog_layout, null);
                ((TextView) layout.findViewById(R.id.txt_dialog_message)).setText(type == 1 ? R.string.mainInductionBrushCheckMsg : R.string.mainInductionBrushChangeMsg);
                layout.findViewById(R.id.btn_positive).setVisibility(View.GONE);
                layout.findViewById(R.id.btn_negative).setVisibility(View.GONE);
                Button close = layout.findViewById(R.id.btn_close);
                close.setVisibility(View.VISIBLE);
                close.setText(android.R.string.ok);
                AlertDialog induction = new AlertDialog.Builder(this).setView(layout).setCancelable(false).create();
                close.setOnClickListener(new MainActivityDismissDialogListener(induction, type, ApplicationCustom.prefs));
                alertDialog2 = induction;
                induction.show();
                return;
            }
        }
    }

    public final boolean hasBrush(String brushNumber) {
        for (Brush brush : brushList) {
            if (brush.getBrushNumber().equals(brushNumber)) {
                return true;
            }
        }
        return false;
    }

    public final void cancelSessionTimers() {
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Waits for the toothbrush to answer the record just asked for, asking again every 240 ms, at
     * most 20 times; an unanswered record fails.
     */
    public final void startMode(String command) throws Exception {
        synchronized (commandLock) {
            for (int i = 0; i < 20 && command.equals(currentCommand); i++) {
                commandLock.wait(240L);
                if (command.equals(currentCommand)) {
                    bleManager.sendKey(command);
                }
            }
        }
        if (command.equals(currentCommand)) {
            throw new Exception("no answer to " + command);
        }
    }

    public final void resetMode() {
        currentCommand = null;
    }

    public final void showBleErrorDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                activeDialog = new AlertDialog.Builder(MainActivity.this)
                        .setMessage(R.string.mainBleErrorMessage)
                        .setPositiveButton(android.R.string.ok, null)
                        .create();
                activeDialog.show();
            }
        });
    }

    public final boolean isTaskRunning() {
        return activeSession != null && !activeSession.isFinished;
    }

    /**
     * Puts the session back to its first step; rebuild also rebuilds the playlists from the course
     * of the slot in use (ApplicationCustom.lockState): its steps, and the point-brush steps of a
     * course that marks teeth for the point or extra-fine brush.
     */
    public final void initSession(boolean rebuild) {
        brushingIndex = 0;
        sequenceIndex = 0;
        isAdvancing = false;
        isBrushing = false;
        timerActive = false;
        if (rebuild) {
            currentMode = ((ApplicationCustom) getApplication()).lockState;
            SoundSettingsManager courses = SoundSettingsManager.getInstance(getApplicationContext());
            modeOneSetting = courses.modeWClean;
            modeTwoSetting = courses.modeNormal;
            modeThreeSetting = courses.modeSoft;
            BrushingCourse course = currentCourse();
            ToothbrushPlan plan = new ToothbrushPlan(course.brushingSequence, course.brushType, course.brushingTime, course.isWGumCareMode(getApplicationContext()));
            List<BrushingPlan> steps = new ArrayList<>();
            int seconds = 0;
            for (Object step : plan.steps) {
                BrushingPlan brushingPlan = (BrushingPlan) step;
                brushingPlan.videoName = getResources().getResourceEntryName(brushingPlan.getVideoResId());
                steps.add(brushingPlan);
                seconds += Math.max(brushingPlan.firstTiming, 0) + Math.max(brushingPlan.secondTiming, 0) + Math.max(brushingPlan.thirdTiming, 0);
            }
            currentList = steps;
            brushingMonitor.targetSeconds = seconds;
            List<AlternativeVideoItem> points = new ArrayList<>();
            TeethState teeth = course.modeSource;
            if (teeth != null && teeth.pointType != 0) {
                for (Object item : new InductionPlan(course.brushingSequence, teeth.upperTeeth, teeth.lowerTeeth, teeth.pointType).items) {
                    AlternativeVideoItem clip = (AlternativeVideoItem) item;
                    clip.videoName = getResources().getResourceEntryName(clip.getVideoResId());
                    points.add(clip);
                }
            }
            routineList = points;
            // The guidance clips are made for two minutes; longer courses play them slower.
            float speed = course.brushingTime == 3 ? 0.5f : course.brushingTime == 2 ? 0.667f : 1.0f;
            runOnUiThread(new MainActivityProgressTask(this, speed, !isBleMode));
        }
        currentSettings = ApplicationCustom.prefs.getInt("brushingCount", 0);
    }

    public final BrushingCourse currentCourse() {
        return currentMode == 2 ? modeTwoSetting : currentMode == 3 ? modeThreeSetting : modeOneSetting;
    }

    /**
     * Drops the high connection priority taken for a session.
     */
    public final void releaseSensor() {
        bleManager.setHighPriority(false);
    }

    public final boolean isActivityActive() {
        return isActive && !isFinishing();
    }

    /**
     * Starts the count-in of the session timer.
     */
    public static void startMeasureTimer(MainActivity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.brushingMonitor.resetTimer();
                activity.brushingMonitor.tickHandler.start();
            }
        });
    }

    /**
     * Starts brushing: fresh detectors on the course's brushing order, the clock (in timer mode;
     * with the toothbrush its frames are the clock), the timer card ticker and the current video.
     */
    public final void startBrushing() {
        isBrushing = true;
        timerActive = true;
        sessionStart = Calendar.getInstance();
        brushingMonitor.firstStart = false;
        brushingMonitor.running = true;
        brushingMonitor.resetState();
        if (brushingMonitor.meter.detector != null) {
            brushingMonitor.meter.detector.selectRow(currentCourse().brushingSequence);
        }
        clockHandler.removeCallbacks(clockTick);
        if (!isBleMode) {
            clockHandler.post(clockTick);
        }
        new MainInitRunnable(this).run();
    }

    /**
     * Ends a session: its results go to the result screen, the calendar and (from the result
     * screen) the server. With the toothbrush the result screen shows the measured push, angle and
     * move; a timer-mode session measured nothing, and its result screen goes on to the
     * after-brushing question. The session is reset when this screen comes back.
     */
    public final void finishBrushing() {
        clockHandler.removeCallbacks(clockTick);
        new MainActivityStopRunnable(this).run();
        isBrushing = false;
        timerActive = false;
        ApplicationCustom.prefs.edit().putInt("brushingCount", ApplicationCustom.prefs.getInt("brushingCount", 0) + 1).apply();
        brushingMonitor.notifyObservers();
        if (SelectionState.instance == null) {
            SelectionState.instance = new SelectionState();
        }
        SelectionState result = SelectionState.instance;
        result.rowIndexes = brushingMonitor.getBucketA();
        result.columnIndexes = brushingMonitor.getBucketB();
        result.selectedIndexes = brushingMonitor.getBucketC();
        result.pendingIndexes = brushingMonitor.getBucketD();
        result.hiddenIndexes = brushingMonitor.getBucketE();
        result.disabledIndexes = brushingMonitor.getBucketF();
        int seconds = (int) (brushingMonitor.tickHandler.elapsedMillis / 88200L);
        result.selectedPosition = seconds;
        StrokeTracker tracker = brushingMonitor.meter;
        Filter push = tracker.filter != null ? tracker.filter : tracker.parser;
        String brushed = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        new CalendarStorage(getApplicationContext()).addSessionRecord(sessionStart, new SleepRingData(
                push == null ? null : push.results,
                tracker.detector == null ? null : (List<Integer>) tracker.detector.results,
                tracker.interpreter == null ? null : tracker.interpreter.results,
                String.format(Locale.US, "%tH:%<tM", sessionStart), brushed, brushingMonitor.targetSeconds));
        isRecordPending = true;
        startActivity(new Intent(this, FeedbackActivity.class));
    }

    // VideoPlayerFragment.OnPlayerEventListener

    @Override
    public void onCompleted() {
        VideoPlayerFragment measureFragment = getMeasureFragment();
        if (!isBrushing) {
            return;
        }
        if (isAdvancing) {
            sequenceIndex++;
            if (sequenceIndex < routineList.size()) {
                measureFragment.playVideo(sequenceIndex, true, routineList);
                TimerCardFragment card = getSuggestionCardFragment();
                if (card != null) {
                    card.playDrivingPlan(sequenceIndex, routineList);
                }
                return;
            }
        } else {
            brushingIndex++;
            if (brushingIndex < currentList.size()) {
                measureFragment.playVideo(brushingIndex, false, null);
                TimerCardFragment card = getSuggestionCardFragment();
                if (card != null) {
                    card.startBrushingTicker(brushingIndex, currentList);
                }
                return;
            }
            // With the toothbrush the brush ends the session when it is switched off.
            if (isBleMode) {
                return;
            }
            if (!routineList.isEmpty()) {
                changeToPointBrush();
                return;
            }
        }
        finishBrushing();
    }

    /**
     * The course's steps are done and it has point-brush steps: the clock waits while the notice
     * asks for the point brush; its OK (or a minute without one) plays the point-brush steps.
     */
    public final void changeToPointBrush() {
        clockHandler.removeCallbacks(clockTick);
        new MainActivityStopRunnable(this).run();
        new MainActivityShowDialogRunnable(this, 0).run();
    }

    @Override
    public void onResumed(int nextIndex) {
        if (!isBrushing) {
            if (isAdvancing) {
                sequenceIndex = nextIndex;
            } else {
                brushingIndex = nextIndex;
            }
            startBrushing();
        } else {
            clockHandler.removeCallbacks(clockTick);
            if (!isBleMode) {
                clockHandler.post(clockTick);
            }
            TimerCardFragment card = getSuggestionCardFragment();
            if (card != null && !isAdvancing) {
                card.startBrushingTicker(nextIndex, currentList);
            }
        }
    }

    @Override
    public void onNext(int nextIndex) {
        onSkipped(nextIndex);
    }

    @Override
    public void onPrevious(int nextIndex) {
        onSkipped(nextIndex);
    }

    public final void onSkipped(int nextIndex) {
        if (isAdvancing) {
            sequenceIndex = nextIndex;
        } else {
            brushingIndex = nextIndex;
            TimerCardFragment card = getSuggestionCardFragment();
            if (card != null && isBrushing) {
                card.startBrushingTicker(nextIndex, currentList);
            }
        }
    }

    @Override
    public void onPaused2() {
        clockHandler.removeCallbacks(clockTick);
        TimerCardFragment card = getSuggestionCardFragment();
        if (card != null) {
            card.clearAnimations();
            card.cancelTicker();
        }
    }

    // TimerListener (the session controller's)

    @Override
    public void onLabelChanged(DisplayState displayState) {
        new MainActivityUpdateRunnable(this, displayState).run();
    }

    /**
     * TimerEngine.stop: the session clock stopped (the session ended, the app went to the
     * background, or the measure timer ran out before the brush reported time), so the guidance
     * stops with it.
     */
    @Override
    public void onBegin() {
        clockHandler.removeCallbacks(clockTick);
        runOnUiThread(new MainActivityStopRunnable(this));
    }

    @Override
    public void onAlarmOne() {
    }

    @Override
    public void onAlarmTwo() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onProgress(int i) {
    }

    @Override
    public void onStop2() {
    }

    @Override
    public void onTick(DisplayState displayState) {
    }

    // BleListener (the toothbrush link's, as BleManager.secondListener)

    /**
     * Frames from the toothbrush, on its radio thread: the answer to the record a mode runnable
     * waits on, or a status frame, handled on the UI thread.
     */
    @Override
    public void onDataWritten(String key, final byte[] data) {
        String command = BleCommandParser.hexAt(4, data);
        if (command == null) {
            return;
        }
        synchronized (commandLock) {
            if (command.equals(currentCommand)) {
                storeSettings(command, data);
                currentCommand = null;
                commandLock.notifyAll();
                return;
            }
        }
        if ("01".equals(command)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onStatus(data);
                }
            });
        }
    }

    /**
     * Keeps the notification settings a record read from the brush carries, as the sync screen
     * does: push and angle in C1 (DT72, DT73), move in CD; the detectors take them at the next
     * session.
     */
    public final void storeSettings(String command, byte[] data) {
        if ("C1".equals(command) && BleManager.connectionState != BleManager.DeviceModel.DT51) {
            PayloadOne settings = brushingMonitor.buckets.payloadOne;
            settings.parse(data);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_PUSH_SENSITIVITY, settings.valueD);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_STRONG_PUSH, settings.valueE);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_STRONG_PUSH_SETTING, settings.valueE);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_ANGLE_SENSITIVITY, settings.valueF);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_JUST_ANGLE, settings.valueG);
        } else if ("CD".equals(command)) {
            PayloadEleven settings = brushingMonitor.buckets.payloadEleven;
            settings.parse(data);
            PreferenceStore.put(this, UserProfileKey.NOTIFICATION_STRONG_MOVE, settings.fieldA);
        }
    }

    /**
     * One status frame: the course chosen on the brush becomes the course brushed; course,
     * battery, drive mode and time go to both cards. While the brush runs it is the session clock
     * and its push, angle and move go through the detectors to the live hints; switched off, it
     * ends the session (or first asks for the point brush).
     */
    public final void onStatus(byte[] frame) {
        PacketParser status = brushingMonitor.buckets.parseRecord(frame);
        if (!status.valid) {
            return;
        }
        boolean running = status.subMode != 0;
        if (!isBrushing && !isRecordPending && status.mode >= 1 && status.mode <= 3 && status.mode != currentMode) {
            ((ApplicationCustom) getApplication()).lockState = status.mode;
            initSession(true);
            new MainActivityRefresher(this).run();
            getMeasureFragment().setPlaylistAndReset(currentList);
        }
        if (running && !isBrushing && !isRecordPending) {
            startBrushing();
        }
        String time = String.format(Locale.US, "%02d:%02d", status.runningTime / 60, status.runningTime % 60);
        new MainStatusUpdater(this, status.heater, status.subMode, time, status.stage, status.mode).run();
        new MainScreenUpdater(this, status.subMode, time, status.stage, status.mode, isBrushing).run();
        if (!isBrushing) {
            return;
        }
        brushingMonitor.advanceSeconds((int) (status.runningTime * 88200L - brushingMonitor.tickHandler.elapsedMillis));
        StrokeTracker tracker = brushingMonitor.meter;
        tracker.onSample(status.subMode, status.stage, currentList, time, false, 0, false);
        int[] part = partAt(status.runningTime);
        AngleState state = tracker.evaluate(status, part[0], !running, part[1]);
        lastResultIndex = state.resourceId;
        new StatusUpdateTask(this, state).run();
        if (!running) {
            if (!isAdvancing && !routineList.isEmpty()) {
                changeToPointBrush();
            } else {
                finishBrushing();
            }
        }
    }

    /**
     * The step of currentList and the part of the course (from 1) that a second of brushing falls
     * in, by the steps' part timings.
     */
    public final int[] partAt(int seconds) {
        int end = 0;
        int part = 1;
        for (int step = 0; step < currentList.size(); step++) {
            BrushingPlan plan = currentList.get(step);
            for (int timing : new int[]{plan.firstTiming, plan.secondTiming, plan.thirdTiming}) {
                if (timing == -1) {
                    continue;
                }
                end += timing;
                if (seconds < end) {
                    return new int[]{step, part};
                }
                part++;
            }
        }
        return new int[]{currentList.size(), part};
    }

    @Override
    public void onScanResult(ScanResult result) {
    }

    @Override
    public void onScanStopped() {
    }

    @Override
    public void onConnected(BluetoothDevice device) {
    }

    @Override
    public void onDisconnected(BluetoothDevice device) {
        linkStarted = false;
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onError2(int error) {
    }

    @Override
    public void onDataReceived(String uuid, byte[] data) {
    }

    /**
     * A drawer entry: closes the drawer and opens its screen; a requestCode of 0 or more opens it
     * for a result, -1 is a plain start. A flag, if given, is passed as a true boolean extra.
     */
    public final class DrawerEntryClickListener implements View.OnClickListener {
        public final Class<?> screen;
        public final int requestCode;
        public final String flag;

        public DrawerEntryClickListener(Class<?> screen, int requestCode) {
            this(screen, requestCode, null);
        }

        public DrawerEntryClickListener(Class<?> screen, int requestCode, String flag) {
            this.screen = screen;
            this.requestCode = requestCode;
            this.flag = flag;
        }

        @Override
        public void onClick(View view) {
            drawerLayout.closeDrawers();
            Intent intent = new Intent(MainActivity.this, screen);
            if (flag != null) {
                intent.putExtra(flag, true);
            }
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Answers the brush-change notice when nobody did within its minute.
     */
    public final class ResponseTimeoutTask extends TimerTask {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && dialog.isShowing()) {
                        new MenuClickListener(MainActivity.this).onClick(null);
                    }
                }
            });
        }
    }

    /**
     * One run of the point-brush part of a session, started by the answer to the brush-change
     * notice: it restarts both cards on the point-brush playlist and lives until it is asked to
     * stop.
     */
    public final class MeasureTask extends Thread {
        public final int kind;
        public final AlertDialog dialog;
        public volatile boolean isStopRequested = false;
        public volatile boolean isFinished = false;

        public MeasureTask(int kind) {
            this.kind = kind;
            this.dialog = MainActivity.this.dialog;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new MainActivityRefreshTask(MainActivity.this).run();
                    // The brush was changed (kind 2) for the point brush: in timer mode the
                    // session clock runs on through the point-brush steps.
                    if (kind == 2 && isAdvancing && isBrushing && !isBleMode) {
                        clockHandler.removeCallbacks(clockTick);
                        clockHandler.post(clockTick);
                    }
                }
            });
            while (!isStopRequested) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    break;
                }
            }
            isFinished = true;
            if (activeSession == this) {
                activeSession = null;
            }
        }
    }
}
