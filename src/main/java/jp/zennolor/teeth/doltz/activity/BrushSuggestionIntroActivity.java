/*
 * Shows an intro screen that offers to open BrushSuggestionActivity. Yes and No both store false
 * under the preference key isCompletedBrushSuggestion. Yes also logs an analytics event and starts
 * BrushSuggestionActivity before finishing, while No only finishes. Back, from the header arrow or
 * the system key, finishes without writing the preference.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import app.listeners.DialogBaseActivity;
import app.listeners.FinishClickListener2;
import util.PreferenceUtils;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public class BrushSuggestionIntroActivity extends DialogBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_suggestion_intro);
        Button yes = (Button)findViewById(R.id.btn_yes);
        Button no = (Button)findViewById(R.id.btn_no);
        ImageView alertImage = (ImageView)findViewById(R.id.newIconSuggestionInfo);
        // INVISIBLE hides the new-item icon but keeps its space in the layout.
        alertImage.setVisibility(View.INVISIBLE);

        // header is an inherited field, assigned here before its back button is wired.
        header = (HeaderWidget) findViewById(R.id.tutorial2_header);
        ImageView backButton = (ImageView) header.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new FinishClickListener2(BrushSuggestionIntroActivity.this));

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtils.putBoolean(ApplicationCustom.prefs, "isCompletedBrushSuggestion", false);
                AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_SUGGESTION_DIALOG_TAP", "");
                Intent intent = new Intent(BrushSuggestionIntroActivity.this, BrushSuggestionActivity.class);
                // Calling finish right after starting the next activity removes this intro from
                // the back stack, so Back from BrushSuggestionActivity does not come back here.
                startActivityForResult(intent, 0);
                finish();
            }
        });

        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferenceUtils.putBoolean(ApplicationCustom.prefs, "isCompletedBrushSuggestion", false);
                finish();
            }
        });
    }

    /**
     * Replaces the default back handling with a plain finish, with no preference write or
     * analytics event.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }

}
