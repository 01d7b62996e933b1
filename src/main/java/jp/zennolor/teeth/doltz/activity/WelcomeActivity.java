package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.panasonic.oraldoltz.R;

import app.jalvivo.MainPagerAdapter;
import analytics.AnalyticsTracker;
import base.BaseActivity;
import ui.notification.WelcomeFragment;

import jp.zennolor.teeth.doltz.NonSwipeViewPager;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * Shows the welcome pages in a NonSwipeViewPager and moves through them when WelcomeFragment
 * reports a button press. Buttons on pages 0 and 1 go to the next page. The button on page 2 opens
 * DeviceQuestionActivity if the license has been accepted, otherwise LicenseActivity. A launch
 * with the extra next=1 opens DeviceQuestionActivity at once, on top of the pager.
 */
public class WelcomeActivity extends BaseActivity  implements WelcomeFragment.WelcomeListener  {

    public NonSwipeViewPager viewPager;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        FragmentManager fragmentManager = getSupportFragmentManager();
        MainPagerAdapter adapter = new MainPagerAdapter(fragmentManager);
        viewPager = (NonSwipeViewPager) findViewById(R.id.welcome_view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setPagingEnabled(true);

        Intent intent = getIntent();
        // Without the extra, next is 0 and the welcome pages show normally.
        int next = intent.getIntExtra("next", 0);
        if (next==1)
        {
            Intent intentDeviceQuestion = new Intent(this, DeviceQuestionActivity.class);
            startActivity(intentDeviceQuestion);
        }
    }

    @Override
    public final void onButtonClick(int position) {
        // Positions outside 0 to 2 do nothing.
        switch(position){
            case 0:
                viewPager.setCurrentItem(1);

                break;
            case 1:
                viewPager.setCurrentItem(2);

                break;
            case 2:

                Intent intent;
                // licenseAgreement counts as false when it is unset, so the license screen comes
                // first.
                if(ApplicationCustom.prefs.getBoolean("licenseAgreement", false)){
                    intent = new Intent(WelcomeActivity.this, DeviceQuestionActivity.class);
                } else {
                    intent = new Intent(WelcomeActivity.this, LicenseActivity.class);
                }
                // The welcome screen is not finished, so Back returns to its last page.
                startActivity(intent);

                break;
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(WelcomeActivity.this, this.getClass().getSimpleName(), null);
    }
}
