/*
 * Launch screen: it fades the logo in, waits one second, and then opens user registration, the
 * welcome flow on first run, or the main screen. When it is started from a push notification
 * (PUSH_ID extra) while MainActivity is active, onCreate first loads the notification store and
 * may open the notification list, then calls finish(); layout setup still runs after that. The
 * fade starts in onResume. navigateRunnable, posted when the fade ends, does nothing if onPause
 * has run since.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import app.brushing.NotificationItem;
import app.brushing.NotificationStore;
import preference.PreferenceStore;
import profile.UserProfileKey;
import util.PreferenceUtils;
import app.input.AppVersions;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public class SplashActivity extends BaseActivity {

    /**
     * Cleared in onPause so that a navigateRunnable already posted does nothing after the screen
     * leaves the foreground.
     */
    public boolean isActive = true;
    public AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    public ImageView logoImage;

    public Handler handler = new Handler(Looper.getMainLooper());
    
    /** プッシュ通知フラグ (true＝プッシュ通知からの起動) */
    public boolean isPushLaunch = false;
    /** プッシュ通知種類ID */
    public int     pushType = -1;
    /**
     * Set as a side effect of the launch check in onCreate.
     */
    public String  pushId = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //通知から起動していなければここで処理を打ち切り、アプリ起動処理を継続
        Intent intent_base = getIntent();
        // The condition also assigns pushId. Push handling needs MainActivity active and a
        // non-null PUSH_ID extra; otherwise the code goes straight to normal setup.
        if (true == MainActivity.isActive && null != intent_base && ( null != (pushId = intent_base.getStringExtra("PUSH_ID"))))
        {
            isPushLaunch = true;

            //Push対応
            Bundle bundle = this.getIntent().getExtras();
            pushType =intent_base.getIntExtra("PUSH_TYPE", -1);
            NotificationStore notificationStore = NotificationStore.getInstance(getApplicationContext());
            notificationStore.load(this);
            // Expired entries are dropped before nextPending() chooses an item.
            notificationStore.removeExpired();
            AnalyticsTracker.getInstance(getApplicationContext()).logEvent("DOLTZ_PUSH_START", "");

            Intent intent = null;
            Intent mIntent = null;

            NotificationItem item_ble = notificationStore.nextPending();
            // This path runs only when the intent has no extras bundle.
            if (null != item_ble && (null == bundle))
            {
                mIntent = new Intent(getApplicationContext(), NotificationMsgListActivity.class);
                mIntent.putExtra("SCREEN_FLAG" ,1);

                if (true == notificationStore.hasNotificationId(notificationStore.nextPending().id))
                {
                    startActivity(mIntent);
                }
            }

            if (null != bundle)
            {
                // This local shadows the field and stays -1 when this PUSH_ID is already in
                // extraList, so a repeated push opens nothing.
                int  pushType = -1;
                if (false == notificationStore.extraList.isEmpty() && notificationStore.extraList.contains(bundle.getString("PUSH_ID")))
                {
                    //既に処理済み
                }
                else
                {
                    // Bundle.getInt returns 0 when PUSH_TYPE is missing. 0 is not -1 and matches
                    // no case, so no intent is built.
                    pushType = bundle.getInt("PUSH_TYPE");
                    // Recording the id here makes a second delivery of the same push fall into the
                    // already-handled branch.
                    notificationStore.extraList.add(bundle.getString("PUSH_ID"));
                }

                if (pushType != -1)
                {
                    // Type 1 opens the list with SCREEN_FLAG 0 and clears mIntent; type 4 opens it
                    // with SCREEN_FLAG 1 and leaves mIntent as it is; other types build nothing.
                    switch(pushType)
                    {
                        case 1:
                            intent = new Intent(getApplicationContext(), NotificationMsgListActivity.class);
                            intent.putExtra("SCREEN_FLAG" ,0);
                            mIntent = null;

                            break;
                        case 4:
                            intent = new Intent(getApplicationContext(), NotificationMsgListActivity.class);
                            intent.putExtra("SCREEN_FLAG" ,1);
                            break;
                    }

                    // The pushed screen opens only if no mIntent is waiting and the store knows
                    // this PUSH_ID. Otherwise a waiting mIntent opens when the pending item's id
                    // is known.
                    if (null != intent && null == mIntent)
                    {
                        if (true == notificationStore.hasNotificationId(bundle.getString("PUSH_ID")))
                        {
                            startActivity(intent);
                        }
                    }
                    else if (null != mIntent)
                    {
                        if (true == notificationStore.hasNotificationId(notificationStore.nextPending().id))
                        {
                            startActivity(mIntent);
                        }
                    }
                }
            }

            // finish() does not return, so the layout and fade setup below still run for a push
            // launch.
            finish();
        }

        setTheme(R.style.Theme_Design_Light_NoActionBar);
        setContentView(R.layout.activity_spalsh);

        getSupportFragmentManager();

        logoImage = (ImageView) findViewById(R.id.splash_image_panasonic_icon);

        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        // 500 ms fade from fully transparent to opaque, slowing toward the end.
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) { }
            @Override
            public void onAnimationRepeat(Animation animation) { }
            @Override
            public void onAnimationEnd(Animation animation) {
                // If the screen is already finishing, navigation is not posted.
                if (!isFinishing()) {
                    // Navigation runs one second after the fade ends.
                    handler.postDelayed(navigateRunnable, 1000);
                }
            }
        });
    }
    
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
        }
    }
    
    @Override
    public final void onPause() {
        super.onPause();
        isActive = false;
        if (isFinishing()) {
        }
        // onResume restarts the fade, so each return to the screen replays it and posts navigation
        // again.
        logoImage.clearAnimation();
    }

    @Override
    public final void onResume() {
        super.onResume();
        isActive = true;
        
        AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        // Analytics usage follows the UsageRecord preference, which is off by default.
        if(ApplicationCustom.prefs.getBoolean("UsageRecord", false))
        {
            tracker.setUsageEnabled(true, getApplicationContext());
        }
        else
        {
            tracker.setUsageEnabled(false, getApplicationContext());
        }
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(SplashActivity.this, SplashActivity.this.getClass().getSimpleName(), null);

        logoImage.startAnimation(fadeInAnimation);
    }
    
    public Runnable navigateRunnable = new Runnable() {
        @Override
        public final void run() {
            if (!isActive) {
                return;
            }

            // ユーザー登録が完了しているか
            Intent intent;
            // A pending user registration is checked before anything else, so it comes ahead of
            // first-run and version routing.
            if (PreferenceStore.isUserRegistrationPending(SplashActivity.this)) {
                intent = new Intent(getApplicationContext(), UserRegistrationActivity.class);
                startActivity(intent);
                finish();
            } else {

                // With firstrun missing, the default true is used and the first-run path is taken.
                boolean istmp = ApplicationCustom.prefs.getBoolean("firstrun", true);
                if (istmp) {

                    PreferenceStore.put(SplashActivity.this,
                            UserProfileKey.DOLTZ_PREFERENCE_VERSION, 0);
                    // On first run, the preference version is reset to 0 and both first-launch
                    // timestamps are set to the current time before the welcome flow opens.
                    ApplicationCustom.prefs.edit().putLong("firstTimeMillisForDT73FMC", System.currentTimeMillis()).apply();

                    ApplicationCustom.prefs.edit().putLong("firstTimeMillis", System.currentTimeMillis()).apply();

                    intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                }
                else
                {
                    // Below version 4, every launch after the first overwrites
                    // firstTimeMillisForDT73FMC with the current time; version 4 and above leave
                    // it alone.
                    if (AppVersions.getAppVersion() < 4)
                    {
                        ApplicationCustom.prefs.edit().putLong("firstTimeMillisForDT73FMC", System.currentTimeMillis()).apply();

                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        if (true == isPushLaunch) {
                            // The push type and id are passed to MainActivity only when the launch
                            // came from a push.
                            intent.putExtra("PUSH_TYPE", pushType);
                            intent.putExtra("PUSH_ID", pushId);
                        }
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    }
                    else if (AppVersions.getAppVersion() < 4) {

                        PreferenceUtils.putBoolean(ApplicationCustom.prefs, "licenseAgreement", false);

                        PreferenceStore.put(SplashActivity.this,
                                UserProfileKey.DOLTZ_PREFERENCE_VERSION, 0);
                        intent = new Intent(getApplicationContext(), WelcomeActivity.class);
                    }
                    else
                    {
                        intent = new Intent(getApplicationContext(), MainActivity.class);
                        if (true == isPushLaunch) {
                            intent.putExtra("PUSH_TYPE", pushType);
                            intent.putExtra("PUSH_ID", pushId);
                        }
                        overridePendingTransition(R.anim.trans_in, R.anim.trans_out);
                    }
                }
                // finish() after startActivity keeps the splash screen off the back stack.
                startActivity(intent);
                finish();
            }

        }};

}
