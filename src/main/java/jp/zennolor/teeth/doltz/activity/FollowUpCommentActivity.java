/*
 * Shows a follow-up comment chosen from Intent extras and from answers saved in the "FollowUp"
 * preferences, then routes the next button by the same extras. onCreate first loads the current
 * Q3–Q6 answers and their previous-round values (preQ3–preQ6). Milestone screens pick text by the
 * after-brushing day, and other screens use followUpBefore. getAnswerCategory ranks the current
 * answers to choose among the texts for days 1–3. Showing a screen also records a flag in the same
 * preferences, and onResume logs a screen view and a TRANS_MILE_STONE event.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.panasonic.oraldoltz.R;

import app.listeners.FollowUpCommentFinishListener;

import analytics.AnalyticsTracker;
import util.PreferenceUtils;
import base.BaseActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;

public class FollowUpCommentActivity extends BaseActivity {
	public SharedPreferences prefs;
	public boolean q3Answered;
	public boolean q4Answered;
	public boolean q5Answered;
	public boolean q6Answered;
	public boolean prevQ3Answered;
	public boolean prevQ4Answered;
	public boolean prevQ5Answered;
	public boolean prevQ6Answered;
	public TextView commentText = null;
	public Button nextButton = null;
	/**
	 * Read from the app-wide "firstrun" flag, defaulting to true. The header back button gets its
	 * listener only when this flag is true.
	 */
	public boolean firstRun = true;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow_up_comment);

		firstRun = ApplicationCustom.prefs.getBoolean("firstrun", true);

		commentText  = (TextView) findViewById(R.id.follow_up_comment_text);
		nextButton = (Button) findViewById(R.id.follow_up_comment_next);

		// ヘッダ部分の設定
		if(firstRun){
			HeaderWidget header = (HeaderWidget) findViewById(R.id.follow_up_comment_header);
			header.setBackBtnVisibility(true);
			ImageView btnBack = (ImageView)header.findViewById(R.id.btn_back);
			btnBack.setOnClickListener(new FollowUpCommentFinishListener(this));
		}

		// Mode 0 is MODE_PRIVATE.
		prefs = getSharedPreferences("FollowUp", 0);
		prefs.getBoolean("Q1", false);
		// Current answers. The prev fields hold the earlier round and are compared against these.
		q3Answered = prefs.getBoolean("Q3", false);
		q4Answered = prefs.getBoolean("Q4", false);
		q5Answered = prefs.getBoolean("Q5", false);
		q6Answered = prefs.getBoolean("Q6", false);

		prevQ3Answered = prefs.getBoolean("preQ3", false);
		prevQ4Answered = prefs.getBoolean("preQ4", false);
		prevQ5Answered = prefs.getBoolean("preQ5", false);
		prevQ6Answered = prefs.getBoolean("preQ6", false);

		Intent intent = getIntent();
		boolean milestone = intent.getBooleanExtra("followUpMilestone", false);
		int beforeBrushing = intent.getIntExtra("followUpBefore", 0);
		// Declared final so the click listener below can read them.
		final int afterBrushing  = intent.getIntExtra("followUpAfter", 0);
		final boolean lastAfterBrushing  = intent.getBooleanExtra("followUpLast", false);

		if(milestone) {
			// Marks the elapsed day as shown, under the key built from "day" and elapsedDay
			// (default 1).
			if(afterBrushing != 0) {
				String str = PreferenceUtils.buildKey("day", prefs.getInt("elapsedDay", 1));
				PreferenceUtils.putBoolean(prefs, str, true);

				// Days 1–3 each choose one of four texts by getAnswerCategory. Other days blank
				// the text here, and later branches may set it again.
				switch(afterBrushing){
					case 1:{
						int category = getAnswerCategory();
						String text = "";
						if(category == 1){
							text += getString(R.string.follow_up_1st_day_after_1);
						}else if(category == 2){
							text += getString(R.string.follow_up_1st_day_after_2);
						}else if(category == 3){
							text += getString(R.string.follow_up_1st_day_after_3);
						}else if(category == 4){
							text += getString(R.string.follow_up_1st_day_after_4);
						}
						commentText.setText(text);
						break;
					}
					case 2:{
						int category = getAnswerCategory();
						String text = "";
						if(category == 1){
							text += getString(R.string.follow_up_2nd_day_after1);
						}else if(category == 2){
							text += getString(R.string.follow_up_2nd_day_after2);
						}else if(category == 3){
							text += getString(R.string.follow_up_2nd_day_after3);
						}else if(category == 4){
							text += getString(R.string.follow_up_2nd_day_after4);
						}
						commentText.setText(text);
						break;
					}
					case 3:{
						int category = getAnswerCategory();
						String text = "";
						if(category == 1){
							text += getString(R.string.follow_up_3rd_day_after1);
						}else if(category == 2){
							text += getString(R.string.follow_up_3rd_day_after2);
						}else if(category == 3){
							text += getString(R.string.follow_up_3rd_day_after3);
						}else if(category == 4){
							text += getString(R.string.follow_up_3rd_day_after4);
						}
						commentText.setText(text);
						break;
					}
					default:
						commentText.setText("");
						break;
				}
			}
			// Day 31 before the last round shows an HTML comment. LinkMovementMethod makes its
			// links tappable.
			if(afterBrushing == 31 && !lastAfterBrushing){
				String text = getString(R.string.follow_up_last_comment);
				commentText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT ));
				commentText.setMovementMethod(LinkMovementMethod.getInstance());
			}else if(afterBrushing > 3){
				// 二回目以降
				boolean[] qs     = new boolean[]{q3Answered,     q4Answered,     q5Answered,     q6Answered};
				boolean[] prevQs = new boolean[]{prevQ3Answered, prevQ4Answered, prevQ5Answered, prevQ6Answered};

				int num = 0;
				int prevNum = 0;

				// Counts the true answers in each round. For example, current
				// {true,false,true,false} against previous {true,true,true,false} gives 2 against
				// 3, so the decrease text is used. Equal counts add no first part.
				for(int i=0; i<4; i++) {
					if(qs[i]) num += 1;
					if(prevQs[i]) prevNum += 1;
				}

				// diff question
				String text = "";
				if(num < prevNum){
					text += getString(R.string.follow_up_interview_diff_dec);
				}else if(num > prevNum){
					text += getString(R.string.follow_up_interview_diff_inc);
				}

				// advice
				String text2= "";
				// Advice priority runs previous Q3, current Q3, previous Q4 or Q6, current Q4 or
				// Q6, previous Q5, current Q5, then the default. The first match wins, so text2 is
				// never empty here.
				if(prevQ3Answered == true){
					text2 += getString(R.string.follow_up_advice1);
				}else if(q3Answered == true ) {
					text2 += getString(R.string.follow_up_advice2);
				}else if((prevQ4Answered == true) || (prevQ6Answered == true)) {
					text2 += getString(R.string.follow_up_advice3);
				}else if((q4Answered == true) || (q6Answered == true)){
					text2 += getString(R.string.follow_up_advice4);
				}else if(prevQ5Answered == true ) {
					text2 += getString(R.string.follow_up_advice5);
				}else if(q5Answered == true ) {
					text2 += getString(R.string.follow_up_advice6);
				}else {
					text2 += getString(R.string.follow_up_advice7);
				}

				// comment
				String text3 = "";
				// Only days 10, 17 and 31 add a day comment.
				switch (afterBrushing){
					case 10:
						text3 += getString(R.string.follow_up_10th_day);
						break;
					case 17:
						text3 += getString(R.string.follow_up_17th_day);
						break;
					case 31:
						text3 += getString(R.string.follow_up_31th_day);
						break;
					default:
						break;
				}

				// A newline goes only between non-empty parts. For example, an empty count part
				// with advice on day 10 gives "advice\nday-10 text", and advice alone gives just
				// the advice.
				String fulltext = text + ((text.isEmpty() || (text2.isEmpty() && text3.isEmpty())) ? "" : "\n") + text2 +
						((text2.isEmpty() || text3.isEmpty()) ? "" : "\n") + text3;
				commentText.setText(fulltext);
			}
			// Set for every milestone screen so that links in any chosen text respond to taps.
			commentText.setMovementMethod(LinkMovementMethod.getInstance());
		}
		else if(beforeBrushing != 0) {
			String text = "";
			// Before-brushing days 1–3 each have a text, and day 1 inserts one of two middle parts
			// depending on Q1. Other values leave the text empty.
			switch (beforeBrushing){
				case 1:
					text = getString(R.string.follow_up_1st_day_before);
					if(prefs.getBoolean("Q1", false)){
						text += getString(R.string.follow_up_1st_day_before_1);
					}else{
						text += getString(R.string.follow_up_1st_day_before_2);
					}
					text += getString(R.string.follow_up_1st_day_before_3);
					break;
				case 2:
					text = getString(R.string.follow_up_2nd_day_before);
					break;
				case 3:
					text = getString(R.string.follow_up_3rd_day_before);
					break;
				default:
					break;
			}
			commentText.setText(text);
			// The flag key is "showBoot" followed by the number; for example, beforeBrushing 2
			// stores showBoot2 = true.
			String key = "showBoot" + beforeBrushing;
			PreferenceUtils.putBoolean(prefs, key, true);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags read as false when missing.
				boolean useBle = ApplicationCustom.prefs.getBoolean("isBleUse", false);
				Intent intent = null;
				boolean isJustRightSelected = ApplicationCustom.prefs.getBoolean("isJustRightSelected", false);
				// For days 1–31, day 31 before the last round goes to the follow-up question with
				// elapsedDay. Otherwise, BLE users who have not chosen "just right" go to the
				// after-brushing question, and everyone else simply closes.
				if(afterBrushing >= 1 && afterBrushing <= 31) {
					if (afterBrushing == 31 && !lastAfterBrushing) {
						intent = new Intent(FollowUpCommentActivity.this, FollowUpQuestionActivity.class);
						intent.putExtra("elapsedDay", afterBrushing);
					} else if(useBle && !isJustRightSelected){
						intent = new Intent(FollowUpCommentActivity.this, AfterBrushingQuestionActivity.class);
					}
					if(intent != null){
						startActivity(intent);
					}
					finish();
				} else if(afterBrushing > 31 && afterBrushing <= 721) {
					if(useBle && !isJustRightSelected){
						intent = new Intent(FollowUpCommentActivity.this, AfterBrushingQuestionActivity.class);
					}
					if(intent != null){
						startActivity(intent);
					}
					finish();
				} else if(beforeBrushing >= 1 && beforeBrushing == 1) {
					intent = new Intent(FollowUpCommentActivity.this, Tutorial2Activity.class);
					startActivity(intent);
				} else {
					//それ以外
					if(useBle) {
						// In the remaining cases, only BLE users are sent to device selection with
						// intentGuidanceKey set. The screen closes either way.
						intent = new Intent(FollowUpCommentActivity.this, BleDeviceSelectActivity.class);
						intent.putExtra("intentGuidanceKey", true);
						startActivity(intent);
					}
					finish();
				}
			}
		});
	}

	@Override
	public final void onResume() {
		super.onResume();
		AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getApplicationContext());
		analyticsTracker.trackScreen(this, this.getClass().getSimpleName(), null);
		analyticsTracker.logEvent("TRANS_MILE_STONE", "USED_SOUND");
	}
	/**
	 * Returns 1 if Q3 is answered, else 2 if Q4 or Q6, else 3 if Q5, else 4. For example, Q4 and
	 * Q5 both true give 2. This matches the current-answer steps of the advice chain above.
	 */
	public final int getAnswerCategory(){
		int category = 4;
		if(q3Answered == true ){
			category = 1;
		}else if((q4Answered == true) || (q6Answered == true)) {
			category = 2;
		}else if(q5Answered == true){
			category = 3;
		}
		return category;
	}
}
