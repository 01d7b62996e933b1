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
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

/**
 * Second tutorial page. The isBleUse preference, true when unset, chooses what comes next:
 * Tutorial3Activity with BLE, or BrushingSequenceActivity directly without it, in which case the
 * header also gets a different title. Back closes the page; Next keeps it on the stack.
 */
public class Tutorial2Activity extends BaseActivity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial2);

		HeaderWidget widget = (HeaderWidget)findViewById(R.id.tutorial2_header);
		// Read once at creation. Because it is final, the Next listener uses this value even if
		// the preference changes later.
		final boolean isBleUse = ApplicationCustom.prefs.getBoolean("isBleUse", true);
		if(!isBleUse) {
			widget.setTitle(getString(R.string.labelTutorialP0));
		}
		
		// バックボタン
		ImageView backbtn = (ImageView) widget.findViewById(R.id.btn_back);
		backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
	
		Button nextbtn = (Button) findViewById(R.id.tutorial2_next);
		nextbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = null;
				
				// BLE使う時のみ。
				if(isBleUse) {
					i = new Intent(Tutorial2Activity.this, Tutorial3Activity.class);
				} else {
					i = new Intent(Tutorial2Activity.this, BrushingSequenceActivity.class);
				}
				// Both targets get INTENT_FIRST_RUN=true.
				i.putExtra("INTENT_FIRST_RUN", true);
				// This page is not finished, so Back from the next screen comes back here.
				startActivity(i);
			}
		});

		AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_TUTORIAL_1", "");
	}

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(Tutorial2Activity.this, this.getClass().getSimpleName(), null);
    }
}
