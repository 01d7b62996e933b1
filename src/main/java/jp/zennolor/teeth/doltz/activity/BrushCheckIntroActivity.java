/*
 * Shows an intro screen before the brush check. Its start button opens BrushCheckActivity and
 * finishes this screen, its image opens BrushCheckIntroDialogFragment, and the header's back
 * button is handled by BrushCheckIntroCloseListener. An intro event is logged once at creation,
 * and a dialog event each time the image is tapped.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.panasonic.oraldoltz.R;

import app.listeners.BrushCheckIntroCloseListener;
import app.listeners.DialogBaseActivity;

import analytics.AnalyticsTracker;
import ui.notification.BrushCheckIntroDialogFragment;

public class BrushCheckIntroActivity extends DialogBaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_check_intro);
        Button brushStartButton = (Button)findViewById(R.id.brush_start_button);
        ImageView imageView = (ImageView)findViewById(R.id.imageView3);
        brushStartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), BrushCheckActivity.class);
                startActivity(intent);
                finish();
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER_BRUSH_DIALOG", "");
                BrushCheckIntroDialogFragment dialog = new BrushCheckIntroDialogFragment();
                dialog.show(getSupportFragmentManager(), "BrushCheckIntroActivityDialog");
            }
        });

        // header is inherited rather than declared here. It has to be assigned before the title is
        // set and the back button is looked up inside it.
        header = findViewById(R.id.brush_check_header);
        header.setTitle(String.valueOf(getResources().getText(R.string.brushCheckTitle)));
        ImageView closeButton = header.findViewById(R.id.btn_back);
        closeButton.setOnClickListener(new BrushCheckIntroCloseListener(this));
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_BRUSH_CHECKER_INTRO", "");
    }

    /**
     * System back only finishes this screen and does not go through the close listener attached to
     * the header button.
     */
    @Override
    public final void onBackPressed() {
        finish();
    }
}
