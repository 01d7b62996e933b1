/*
 * Shows a gums-care guidance message in the follow-up comment layout. The back button closes the
 * screen, and the next button opens device selection with "next" = 2. The screen does not finish
 * after starting device selection, so pressing back there returns here.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import base.BaseActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class Dt52UpdateDescriptionActivity extends BaseActivity {

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_follow_up_comment);

    HeaderWidget header = findViewById(R.id.follow_up_comment_header);
    header.setBackBtnVisibility(true);
    header.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });

    Button nextButton = findViewById(R.id.follow_up_comment_next);
    nextButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Dt52UpdateDescriptionActivity.this, MainBleDeviceSelectActivity.class);
        intent.putExtra("next", 2);
        startActivity(intent);
      }
    });

    ((TextView) findViewById(R.id.follow_up_comment_text)).setText(R.string.gumsCareGuidanceMessage);
  }
}
