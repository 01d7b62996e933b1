package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.panasonic.oraldoltz.R;

import analytics.AnalyticsTracker;
import base.BaseActivity;

/**
 * First tutorial page: it logs TRANS_BRUSH_ADVICE each time it is created and records a screen
 * view on each resume. Its Next button replaces it with Tutorial2Activity.
 */
public class Tutorial1Activity extends BaseActivity {


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial1);
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_ADVICE", "");
        
        Button nextbtn = (Button) findViewById(R.id.tutorial1_next);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Tutorial1Activity.this, Tutorial2Activity.class);
                startActivity(intent);
                // Finishing here means Back on the second page does not return to this page.
                finish();
            }
        });

    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, so returning to this page counts as a new screen view.
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(Tutorial1Activity.this, this.getClass().getSimpleName(), null);
    }

}
