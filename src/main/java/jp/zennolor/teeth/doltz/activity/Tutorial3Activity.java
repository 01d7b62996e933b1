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

/**
 * Third tutorial page: the header Back button closes it, and Next opens BrushingSequenceActivity
 * with INTENT_FIRST_RUN set to true. It logs TRANS_TUTORIAL_2 when created and records a screen
 * view on each resume.
 */
public class Tutorial3Activity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial3);

        // ヘッダ
        HeaderWidget header = (HeaderWidget) findViewById(R.id.tutorial3_header);
        
        // バックボタン
        ImageView backbtn = (ImageView) header.findViewById(R.id.btn_back);
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
        
        Button nextbtn = (Button) findViewById(R.id.tutorial3_next);
        nextbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent i = new Intent(Tutorial3Activity.this, BrushingSequenceActivity.class);
            	i.putExtra("INTENT_FIRST_RUN", true);
                // This page stays on the stack, so Back from the brushing sequence returns here.
                startActivity(i);
            }
        });
        
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_TUTORIAL_2", "");
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(Tutorial3Activity.this, this.getClass().getSimpleName(), null);
    }
}
