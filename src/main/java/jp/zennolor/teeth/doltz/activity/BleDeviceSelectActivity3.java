/*
 * Shows a screen whose header back button simply closes it. Its next button opens
 * MainUserRegistrationActivity and finishes this screen, so going back from there skips it. A
 * transition event is logged once at creation, and a screen view is tracked on every resume.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class BleDeviceSelectActivity3 extends BaseActivity {
    public Button nextButton;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_device_select3);

        HeaderWidget bleDeviceSelect3Header = findViewById(R.id.ble_device_select3_header);
        ImageView btnBack = bleDeviceSelect3Header.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.nextButton = (Button) findViewById(R.id.ble_select3_btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled before navigating, so a quick second tap during the transition cannot
                // start the registration activity twice.
                nextButton.setClickable(false);
                Intent intent = new Intent(BleDeviceSelectActivity3.this, MainUserRegistrationActivity.class);
                startActivity(intent);
                finish();
            }
        });
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_USER_INSTRATION_CONNECT", "");
    }


    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
    }
}
