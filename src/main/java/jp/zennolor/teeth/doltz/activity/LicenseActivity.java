/*
 * Shows the license text and app version, and on a first run or when AppVersions reports a version
 * below 4 also shows a usage-record checkbox and an agree button. onCreate binds the views, fills
 * the version label, reads the raw license resource through readLicenseRes and wires the
 * listeners. The checkbox and the button both write the shared prefs held by ApplicationCustom.
 * Agreeing stores licenseAgreement and UsageRecord, passes the checkbox state to the analytics
 * tracker, forces a user registration post and moves on to WelcomeActivity with next=1.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;
import app.listeners.LicenseCloseClickListener;
import util.PreferenceUtils;
import app.input.AppVersions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

public class LicenseActivity extends BaseActivity {
    public TextView appVersionText = null;
    public TextView agreementText = null;
    public TextView checkboxText = null;
    public CheckBox agreementCheckBox = null;
    public Button agreementButton = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_license);

        appVersionText = findViewById(R.id.license_app_version);
        agreementText = findViewById(R.id.license_agreement);
        checkboxText = findViewById(R.id.license_checkbox_text);
        agreementCheckBox = findViewById(R.id.license_checkbox);
        agreementButton = findViewById(R.id.license_agreement_btn);
        HeaderWidget header = findViewById(R.id.license_header);
        ImageView closeButton = header.findViewById(R.id.btn_back);
        closeButton.setOnClickListener(new LicenseCloseClickListener(this));

        // Stays empty if the package lookup fails, so the version label is then set to an empty
        // string.
        String versionName = "";

        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            // The label is the version_name string, one space, then the manifest versionName; e.g.
            // a prefix "P" and versionName "1.0.0" give "P 1.0.0".
            versionName = this.getString(R.string.version_name) + " " + packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionText.setText(versionName);

        // A missing firstrun pref counts as true, so a fresh install always takes this branch;
        // otherwise the controls keep the visibility the layout gives them.
        if (ApplicationCustom.prefs.getBoolean("firstrun", true) || AppVersions.getAppVersion() < 4) {
            checkboxText.setVisibility(View.VISIBLE);
            agreementCheckBox.setVisibility(View.VISIBLE);
            agreementButton.setVisibility(View.VISIBLE);
            findViewById(R.id.license_description).setVisibility(View.VISIBLE);

            // UsageRecord defaults to true whenever the controls are shown; the checkbox listener
            // below overwrites it on each toggle.
            PreferenceUtils.putBoolean(ApplicationCustom.prefs, "UsageRecord", true);
        }
        final AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
        tracker.logEvent("TRANS_LICENSE", "");

        // Each toggle swaps the checkbox background and writes UsageRecord at once, so the pref
        // follows the box even if agree is never pressed.
        agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreementCheckBox.setBackground(getDrawable(R.drawable.radio_btn_selected));
                } else {
                    agreementCheckBox.setBackground(getDrawable(R.drawable.radio_btn_unselected));
                }
                PreferenceUtils.putBoolean(ApplicationCustom.prefs, "UsageRecord", isChecked);
            }
        });

        agreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both flags go through one editor and one apply, so they are saved together,
                // asynchronously, before the next screen starts.
                ApplicationCustom.prefs.edit()
                        .putBoolean("licenseAgreement", true)
                        .putBoolean("UsageRecord", agreementCheckBox.isChecked())
                        .apply();

                AnalyticsTracker tracker = AnalyticsTracker.getInstance(getApplicationContext());
                WebApiManager webApiManager = WebApiManager.INSTANCE;

                Intent intent = new Intent(LicenseActivity.this, WelcomeActivity.class);
                intent.putExtra("next", 1);
                // CLEAR_TOP removes any activities above an existing WelcomeActivity in the task
                // when that instance is reused.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Analytics usage collection follows the checkbox state at the moment of agreeing,
                // matching the UsageRecord value just saved.
                tracker.setUsageEnabled(agreementCheckBox.isChecked(), getApplicationContext());
                webApiManager.forcePostUserRegistration(null);
                LicenseActivity.this.startActivity(intent);
                // Finishing removes the license screen, so back from WelcomeActivity does not
                // return here.
                LicenseActivity.this.finish();
            }
        });

        // A null result means the read failed; the text view then keeps whatever text the layout
        // set.
        String licenseText = readLicenseRes();
        if (licenseText != null) {
            agreementText.setText(licenseText);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back only closes this screen; no agreement or UsageRecord change is saved on this path.
        finish();
    }

    // 読み込みに失敗した場合は null を返す
    private String readLicenseRes() {
        // Reads the raw resource line by line with the platform default charset and re-joins lines
        // with "\n", so every line, the last included, ends in a newline; an empty resource gives
        // an empty string, not null.
        Resources resources = this.getResources();
        InputStream is = resources.openRawResource(R.raw.license);

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder builder = new StringBuilder();
        String line;

        try {
            while ((line = reader.readLine()) != null) {
                builder.append(line).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // Closing the reader also closes the resource stream; a failure here is only
                // logged and does not turn a finished read into null.
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return builder.toString();
    }
}
