/*
 * Shows the gum-care guidance message in the follow-up comment layout. The header back button
 * closes the screen, and the next button opens FollowUpCommentActivity without finishing this one,
 * so returning from there lands here again.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import base.BaseActivity;

import com.panasonic.oraldoltz.R;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class GumsCareGuidanceActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_comment);
        HeaderWidget headerWidget = (HeaderWidget) findViewById(R.id.follow_up_comment_header);
        headerWidget.setBackBtnVisibility(true);
        // The back button lives inside the header widget, so it is looked up through headerWidget
        // rather than the activity root.
        headerWidget.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                GumsCareGuidanceActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.follow_up_comment_text)).setText(R.string.gumsCareGuidanceMessage);
        findViewById(R.id.follow_up_comment_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(GumsCareGuidanceActivity.this, FollowUpCommentActivity.class);
                // The receiving screen gets followUpBefore as the int 1.
                intent.putExtra("followUpBefore", 1);
                GumsCareGuidanceActivity.this.startActivity(intent);
            }
        });
    }
}
