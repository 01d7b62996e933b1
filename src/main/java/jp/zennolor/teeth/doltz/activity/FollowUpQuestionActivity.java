/*
 * Runs a follow-up questionnaire screen with four yes/no gum-health questions and, on milestone
 * days, two five-star ratings. The day number comes from the "FollowUp" shared preferences and
 * decides which ratings show, which analytics events fire and which web call is made. Star clicks,
 * radio changes and checkbox changes all end in updateNextButton, which gates the next button. The
 * next button saves answers to preferences, logs events on days 10, 17, 24 and 31, and posts the
 * answers through WebApiManager on set days. A progress dialog is shown during the post, and
 * onCancelApi handles a canceled request.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import analytics.AnalyticsTracker;

import app.listeners.PostEventCallback;

import base.BaseActivity;

import kotlinx.coroutines.Job;

import com.panasonic.oraldoltz.R;

import java.util.concurrent.CancellationException;

import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

import ui.notification.ProgressDialogFragment;

/**
 * Implements WebApiManager.CancelAction so it can be registered as the manager's listener just
 * before a post; onCancelApi is that callback.
 */
public class FollowUpQuestionActivity extends BaseActivity implements WebApiManager.CancelAction {

    /**
     * The groups are used only to report answer changes; whether a question is answered is read
     * from the yes and no buttons themselves.
     */
    public RadioGroup q3Group = null;
    public RadioGroup q4Group = null;
    public RadioGroup q5Group = null;

    public RadioButton q3Yes;
    public RadioButton q3No;
    public RadioButton q4Yes;
    public RadioButton q4No;
    public RadioButton q5Yes;
    public RadioButton q5No;
    /**
     * Question 6 uses two independent check boxes rather than a radio group, so gumListener has to
     * keep them mutually exclusive.
     */
    public CheckBox q6Yes;
    public CheckBox q6No;

    public Button nextButton = null;
    public Button mirrorButton = null;

    /**
     * Opened in onCreate on the "FollowUp" file; it supplies elapsedDay and receives both the
     * current and the previous answers.
     */
    public SharedPreferences prefs = null;

    /**
     * Rating rows that onCreate makes visible, and wires to starListener, only on milestone days.
     */
    public LinearLayout q1Container = null;
    public LinearLayout q2Container = null;

    /**
     * Each star's tag holds "selected" or "unselected", and the scores and the next-button check
     * read these tags rather than the drawables.
     */
    public ImageView q1Star1;
    public ImageView q1Star2;
    public ImageView q1Star3;
    public ImageView q1Star4;
    public ImageView q1Star5;

    public ImageView q2Star1;
    public ImageView q2Star2;
    public ImageView q2Star3;
    public ImageView q2Star4;
    public ImageView q2Star5;

    /**
     * Day number read from preferences in onCreate, defaulting to 0; it drives the milestone test,
     * the stored count, the analytics names, the post and the comment screen extras.
     */
    public int elapsedDay = 0;

    /**
     * Fills stars from the first up to the clicked one and outlines the rest, updating image and
     * tag together so the scores match what is shown.
     */
    public View.OnClickListener starListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                // First star of rating 1: only it becomes selected, so q1Score later returns 1.
                case R.id.graduate_q1_1:
                    q1Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star1.setTag("selected");
                    q1Star2.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star2.setTag("unselected");
                    q1Star3.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star3.setTag("unselected");
                    q1Star4.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star4.setTag("unselected");
                    q1Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star5.setTag("unselected");
                    break;
                case R.id.graduate_q1_2:
                    q1Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star1.setTag("selected");
                    q1Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star2.setTag("selected");
                    q1Star3.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star3.setTag("unselected");
                    q1Star4.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star4.setTag("unselected");
                    q1Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star5.setTag("unselected");
                    break;
                case R.id.graduate_q1_3:
                    q1Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star1.setTag("selected");
                    q1Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star2.setTag("selected");
                    q1Star3.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star3.setTag("selected");
                    q1Star4.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star4.setTag("unselected");
                    q1Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star5.setTag("unselected");
                    break;
                case R.id.graduate_q1_4:
                    q1Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star1.setTag("selected");
                    q1Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star2.setTag("selected");
                    q1Star3.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star3.setTag("selected");
                    q1Star4.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star4.setTag("selected");
                    q1Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q1Star5.setTag("unselected");
                    break;
                // Fifth star: all five selected, so q1Score returns 5.
                case R.id.graduate_q1_5:
                    q1Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star1.setTag("selected");
                    q1Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star2.setTag("selected");
                    q1Star3.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star3.setTag("selected");
                    q1Star4.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star4.setTag("selected");
                    q1Star5.setImageResource(R.drawable.ic_baseline_star_24);
                    q1Star5.setTag("selected");
                    break;
                // The rating-2 cases repeat the rating-1 pattern on the q2 stars; for example,
                // clicking the third star tags stars 1 to 3 "selected", so q2Score returns 3.
                case R.id.graduate_q2_1:
                    q2Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star1.setTag("selected");
                    q2Star2.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star2.setTag("unselected");
                    q2Star3.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star3.setTag("unselected");
                    q2Star4.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star4.setTag("unselected");
                    q2Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star5.setTag("unselected");
                    break;
                case R.id.graduate_q2_2:
                    q2Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star1.setTag("selected");
                    q2Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star2.setTag("selected");
                    q2Star3.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star3.setTag("unselected");
                    q2Star4.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star4.setTag("unselected");
                    q2Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star5.setTag("unselected");
                    break;
                case R.id.graduate_q2_3:
                    q2Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star1.setTag("selected");
                    q2Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star2.setTag("selected");
                    q2Star3.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star3.setTag("selected");
                    q2Star4.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star4.setTag("unselected");
                    q2Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star5.setTag("unselected");
                    break;
                case R.id.graduate_q2_4:
                    q2Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star1.setTag("selected");
                    q2Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star2.setTag("selected");
                    q2Star3.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star3.setTag("selected");
                    q2Star4.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star4.setTag("selected");
                    q2Star5.setImageResource(R.drawable.ic_baseline_star_outline_24);
                    q2Star5.setTag("unselected");
                    break;
                case R.id.graduate_q2_5:
                    q2Star1.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star1.setTag("selected");
                    q2Star2.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star2.setTag("selected");
                    q2Star3.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star3.setTag("selected");
                    q2Star4.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star4.setTag("selected");
                    q2Star5.setImageResource(R.drawable.ic_baseline_star_24);
                    q2Star5.setTag("selected");
                    break;
            }

            // Any star click selects star 1 of its row, which is the condition the milestone check
            // in updateNextButton looks for.
            updateNextButton();
        }
    };

    public RadioGroup.OnCheckedChangeListener choiceListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(RadioGroup group, int checkedId) {
            // The group reports NO_ID when its check is cleared; that case skips the refresh.
            if (checkedId != RadioGroup.NO_ID) {
                updateNextButton();
            }
        }
    };

    // Keeps exactly one of the two gum condition boxes checked
    public CompoundButton.OnCheckedChangeListener gumListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Calling setChecked on the other box re-enters this listener for that box, but the
            // no-op checks stop the recursion. For example, checking yes unchecks no, and the
            // nested call sees yes already checked and only refreshes the button.
            switch (buttonView.getId()) {
                case R.id.follow_up_question_q6_no:
                    if (isChecked) {
                        q6Yes.setChecked(false);
                    } else {
                        // Unchecking "no" while "yes" is also unchecked checks it again, so once
                        // either box is checked the pair can't be left empty.
                        if (!q6Yes.isChecked()) {
                            q6No.setChecked(true);
                        }
                    }
                    break;
                case R.id.follow_up_question_q6_yes:
                    if (isChecked) {
                        q6No.setChecked(false);
                    } else {
                        if (!q6No.isChecked()) {
                            q6Yes.setChecked(true);
                        }
                    }
                    break;
            }
            updateNextButton();
        }
    };

    // Enables the next button once every question is answered; on milestone days both ratings are required too
    public final void updateNextButton() {
        // Each flag becomes true when either the yes or the no button of its question is checked.
        boolean q3State = false;
        boolean q4State = false;
        boolean q5State = false;
        boolean q6State = false;

        if (q3Yes.isChecked() || q3No.isChecked()) {
            q3State = true;
        }

        if (q4Yes.isChecked() || q4No.isChecked()) {
            q4State = true;
        }

        if (q5Yes.isChecked() || q5No.isChecked()) {
            q5State = true;
        }

        if (q6Yes.isChecked() || q6No.isChecked()) {
            q6State = true;
        }

        if (q3State && q4State && q5State && q6State) {
            // Since any star click selects star 1, checking star 1 of both rows tells whether both
            // ratings were given. If every question is answered but a rating is still missing, the
            // button is left as it is.
            if (!isMilestoneDay()
                    || ("selected".equals(q1Star1.getTag()) && "selected".equals(q2Star1.getTag()))) {
                nextButton.setEnabled(true);
            }
        } else {
            // Reached only while some question is unanswered.
            nextButton.setEnabled(false);
        }
    }

    public AlertDialog dialog = null;

    /**
     * Created and shown by the next button just before a post.
     */
    public ProgressDialogFragment progressDialog = null;

    @Override
    public final void onResume() {
        super.onResume();
        // Reports a screen view with the class's simple name on every resume, including a return
        // from the mirror screen.
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
    }

    @Override
    public final void onCancelApi(Job apiCancelCallback) {
        // Shows a message-only dialog, schedules the activity to close, then cancels the job. Any
        // exception along the way closes the activity at once.
        try {
            AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL", "");
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.alert_dialog_layout, null);
            Button btnPositive = dialogLayout.findViewById(R.id.btn_positive);
            Button btnNegative = dialogLayout.findViewById(R.id.btn_negative);
            Button btnClose = dialogLayout.findViewById(R.id.btn_close);
            TextView message  = dialogLayout.findViewById(R.id.txt_dialog_message);
            message.setText(getString(R.string.apiCommunicationCancel));
            // All three dialog buttons are hidden and the dialog can't be canceled, so the user
            // can't dismiss it; only the delayed runnable closes it.
            btnPositive.setVisibility(View.GONE);
            btnNegative.setVisibility(View.GONE);
            btnClose.setVisibility(View.GONE);
            message.setTypeface(null, Typeface.BOLD);
            AlertDialog.Builder builder = new AlertDialog.Builder(dialogLayout.getContext());
            builder.setView(dialogLayout);
            builder.setCancelable(false);

            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            // The handler is bound to the calling thread's looper, and the runnable runs there
            // after the delay.
            Handler mHandler = new Handler();
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    // The isShowing check means that if the dialog is already gone, the activity
                    // is not finished here.
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        finish();
                    }
                }
            };
            // The dialog stays up for 3000 ms before the activity closes.
            mHandler.postDelayed(myRunnable, 3000);
            // The job is canceled after the dialog is shown and the close is scheduled, with a
            // CancellationException carrying a fixed message.
            apiCancelCallback.cancel(new CancellationException("API request was canceled"));

        }catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_question);

        q3Group = findViewById(R.id.follow_up_question_q3);
        q4Group = findViewById(R.id.follow_up_question_q4);
        q5Group = findViewById(R.id.follow_up_question_q5);

        q3Yes = findViewById(R.id.follow_up_question_q3_yes);
        q4Yes = findViewById(R.id.follow_up_question_q4_yes);
        q5Yes = findViewById(R.id.follow_up_question_q5_yes);
        q6Yes = findViewById(R.id.follow_up_question_q6_yes);
        q3No = findViewById(R.id.follow_up_question_q3_no);
        q4No = findViewById(R.id.follow_up_question_q4_no);
        q5No = findViewById(R.id.follow_up_question_q5_no);
        q6No = findViewById(R.id.follow_up_question_q6_no);

        nextButton = findViewById(R.id.follow_up_question_next);
        mirrorButton = findViewById(R.id.button100);

        q1Container = findViewById(R.id.follow_up_container_graduate_q1);
        q2Container = findViewById(R.id.follow_up_container_graduate_q2);

        // Every star starts as "unselected" so that the tag comparisons in the scores and in
        // updateNextButton have a defined value before any click.
        q1Star1 = findViewById(R.id.graduate_q1_1);
        q1Star1.setTag("unselected");
        q1Star2 = findViewById(R.id.graduate_q1_2);
        q1Star2.setTag("unselected");
        q1Star3 = findViewById(R.id.graduate_q1_3);
        q1Star3.setTag("unselected");
        q1Star4 = findViewById(R.id.graduate_q1_4);
        q1Star4.setTag("unselected");
        q1Star5 = findViewById(R.id.graduate_q1_5);
        q1Star5.setTag("unselected");

        q2Star1 = findViewById(R.id.graduate_q2_1);
        q2Star1.setTag("unselected");
        q2Star2 = findViewById(R.id.graduate_q2_2);
        q2Star2.setTag("unselected");
        q2Star3 = findViewById(R.id.graduate_q2_3);
        q2Star3.setTag("unselected");
        q2Star4 = findViewById(R.id.graduate_q2_4);
        q2Star4.setTag("unselected");
        q2Star5 = findViewById(R.id.graduate_q2_5);
        q2Star5.setTag("unselected");

        // Starts disabled; only updateNextButton enables it.
        nextButton.setEnabled(false);

        prefs = getSharedPreferences(
                "FollowUp", MODE_PRIVATE);

        getIntent();
        // Read once here, so a later change to the stored day has no effect until the activity is
        // created again.
        elapsedDay = prefs.getInt("elapsedDay", 0);

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Last saved answers, false if none were saved yet; they are copied to the "pre"
                // keys below before being overwritten.
                boolean preQ3State = prefs.getBoolean("Q3", false);
                boolean preQ4State = prefs.getBoolean("Q4", false);
                boolean preQ5State = prefs.getBoolean("Q5", false);
                boolean preQ6State = prefs.getBoolean("Q6", false);

                int elapsedDay = FollowUpQuestionActivity.this.elapsedDay;

                SharedPreferences.Editor editor = prefs.edit();
                // Question 6 is saved from the "no" box, while questions 3 to 5 are saved from
                // their "yes" buttons. count maps the day into 1 to 30: day 10 gives 9 % 30 + 1 =
                // 10, day 31 gives 30 % 30 + 1 = 1, and day 0 gives -1 % 30 + 1 = 0, because
                // Java's remainder keeps the sign.
                editor.putBoolean("preQ3", preQ3State)
                        .putBoolean("preQ4", preQ4State)
                        .putBoolean("preQ5", preQ5State)
                        .putBoolean("preQ6", preQ6State)
                        .putBoolean("Q3", q3Yes.isChecked())
                        .putBoolean("Q4", q4Yes.isChecked())
                        .putBoolean("Q5", q5Yes.isChecked())
                        .putBoolean("Q6", q6No.isChecked())
                        .putInt("count", (elapsedDay - 1) % 30 + 1);

                // The two ratings are stored only on milestone days, when their rows were shown.
                if (isMilestoneDay()) {
                    editor.putInt("thingSatisfying", q1Score())
                            .putInt("applicationSatisfying", q2Score());
                }

                // apply writes asynchronously, so the post below does not wait for the disk write.
                editor.apply();

                int followUpAfter = elapsedDay;
                AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(getApplicationContext());
                // Maps days 10, 17, 24 and 31 to their event names, and any other day to an empty
                // string; the empty name is never logged because of the check below.
                final  String FB_NAME_FORM_END = ((followUpAfter == 10) ? "MONSHIN_DAY10" : (followUpAfter == 17) ? "MONSHIN_DAY17": (followUpAfter == 24) ? "MONSHIN_DAY24" : (followUpAfter == 31) ? "MONSHIN_DAY31": "" ) ;
                // On these four days, one event per question is logged under the day's name. Each
                // value is the name, the question key and YES or NO, for example
                // "MONSHIN_DAY10-BLEEDING_AFTER_BRUSH-YES".
                if (followUpAfter == 10 || followUpAfter == 17 || followUpAfter == 24 || followUpAfter == 31 ) {
                    String log = new StringBuilder(FB_NAME_FORM_END).append("-BLEEDING_AFTER_BRUSH-").toString();

                    if (q3Yes.isChecked()) {
                        log = new StringBuilder(log).append("YES").toString();
                    } else {

                        log = new StringBuilder(log).append("NO").toString();
                    }

                    analyticsTracker.logEvent(FB_NAME_FORM_END, log.toString());

                    // The log string is rebuilt from the event name before each question, so the
                    // values don't pile up.
                    log = FB_NAME_FORM_END;
                    log = new StringBuilder(log).append("-SWOLLEN_GUMS-").toString();

                    if (q4Yes.isChecked()) {
                        log = new StringBuilder(log).append("YES").toString();
                    } else {
                        log = new StringBuilder(log).append("NO").toString();
                    }

                    analyticsTracker.logEvent(FB_NAME_FORM_END, log.toString());

                    log = new StringBuilder(FB_NAME_FORM_END).append("-GUMS_HURT-").toString();

                    if (q5Yes.isChecked()) {
                        log = new StringBuilder(log).append("YES").toString();
                    } else {
                        log = new StringBuilder(log).append("NO").toString();
                    }

                    analyticsTracker.logEvent(FB_NAME_FORM_END, log.toString());

                    log = new StringBuilder(FB_NAME_FORM_END).append("-STATUS_GUM-").toString();

                    // Question 6 logs GOOD when the "yes" box is checked and BAD otherwise.
                    if (q6Yes.isChecked()) {
                        log = new StringBuilder(log).append("GOOD").toString();
                    } else {
                        log = new StringBuilder(log).append("BAD").toString();
                    }

                    analyticsTracker.logEvent(FB_NAME_FORM_END, log.toString());
                    // Logged once after the four answer events, only on those four days.
                    analyticsTracker.logEvent("SET_MILE_STONE","");
                }

                final int postDay = FollowUpQuestionActivity.this.elapsedDay;
                final boolean followUpMilestone = isMilestoneDay();

                // Days 10, 17 and 24, plus every milestone day, post to the server. On any other
                // day the click only saves preferences and leaves the screen open.
                if (postDay == 10 || postDay == 17 || postDay == 24 || followUpMilestone) {
                    progressDialog = new ProgressDialogFragment();
                    progressDialog.show(getSupportFragmentManager(), "Dialog");

                    // Registers this activity as the manager's cancel listener before the post
                    // starts.
                    WebApiManager.INSTANCE.setListener(FollowUpQuestionActivity.this);
                    PostEventCallback callback = new PostEventCallback(FollowUpQuestionActivity.this);

                    // Milestone days, day 31 included, send the full survey with both scores,
                    // while days 10, 17 and 24 send only the four answers and the day.
                    if (followUpMilestone) {

                        WebApiManager.INSTANCE.postInputEnquete(q3Yes.isChecked(),
                                q4Yes.isChecked(), q5Yes.isChecked(), q6Yes.isChecked(),
                                q1Score(), q2Score(), postDay, true, callback);
                    } else {
                        WebApiManager.INSTANCE.postInputMouthStatus(postDay,
                                q3Yes.isChecked(), q4Yes.isChecked(), q5Yes.isChecked(),
                                q6Yes.isChecked(), true, callback);
                    }
                }
            }
        });
        // Request code 1 is the one onActivityResult checks for the gum condition result.
        mirrorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FollowUpQuestionActivity.this, MirrorActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        // All three groups share one listener, since each change only triggers a refresh.
        q3Group.setOnCheckedChangeListener(choiceListener);
        q4Group.setOnCheckedChangeListener(choiceListener);
        q5Group.setOnCheckedChangeListener(choiceListener);

        q6Yes.setOnCheckedChangeListener(gumListener);
        q6No.setOnCheckedChangeListener(gumListener);

        // Stars get click listeners only on milestone days, so on other days the ratings stay
        // unselected and the scores would return 1.
        if (isMilestoneDay()) {
            q1Container.setVisibility(View.VISIBLE);
            q2Container.setVisibility(View.VISIBLE);

            q1Star1.setOnClickListener(starListener);
            q1Star2.setOnClickListener(starListener);
            q1Star3.setOnClickListener(starListener);
            q1Star4.setOnClickListener(starListener);
            q1Star5.setOnClickListener(starListener);

            q2Star1.setOnClickListener(starListener);
            q2Star2.setOnClickListener(starListener);
            q2Star3.setOnClickListener(starListener);
            q2Star4.setOnClickListener(starListener);
            q2Star5.setOnClickListener(starListener);
        }
    }

    /**
     * Opens the comment screen with the day and a milestone flag, adding a "last" flag on day 31.
     * Day 0 opens nothing. The dialog reference is cleared and this activity finishes in both
     * cases.
     */
    public static void openFollowUpComment(FollowUpQuestionActivity activity){
        if (activity.elapsedDay != 0) {
            Intent intent = new Intent(activity, FollowUpCommentActivity.class);

            intent.putExtra("followUpAfter", activity.elapsedDay);
            intent.putExtra("followUpMilestone", true);

            if (activity.elapsedDay == 31) {
                intent.putExtra("followUpLast", true);
            }

            activity.startActivity(intent);
        }

        activity.dialog = null;
        activity.finish();
    }

    /**
     * Returns the number of the highest selected star. With no star selected it falls through to
     * 1, the same as a one-star rating.
     */
    public final int q2Score() {
        if ("selected".equals(q2Star5.getTag())) {
            return 5;
        } else if ("selected".equals(q2Star4.getTag())) {
            return 4;
        } else if ("selected".equals(q2Star3.getTag())) {
            return 3;
        } else if ("selected".equals(q2Star2.getTag())) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Same scheme as q2Score on the first rating row; for example, tags s,s,s,u,u give 3.
     */
    public final int q1Score() {
        if ("selected".equals(q1Star5.getTag())) {
            return 5;
        } else if ("selected".equals(q1Star4.getTag())) {
            return 4;
        } else if ("selected".equals(q1Star3.getTag())) {
            return 3;
        } else if ("selected".equals(q1Star2.getTag())) {
            return 2;
        } else {
            return 1;
        }
    }

    // Day 31, or any day below 721 whose (day - 1) is a multiple of 30
    public final boolean isMilestoneDay() {
        // Day 31 does not fit the 30-day pattern below, since (31 - 1) % 30 is 0, so it is matched
        // on its own first.
        if (elapsedDay == 31) {
            return true;
        }

        // Examples: days 1, 61 and 691 are milestones; 721 is not, because of the upper limit; 0
        // is not, because -1 % 30 is -1.
        return elapsedDay < 721 && (elapsedDay - 1) % 30 == 0;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            // A missing result intent is treated like a missing extra, both giving -1.
            int index = data != null ? data.getIntExtra("gumCondition", -1) : -1;

            // setChecked goes through gumListener, which unchecks the other box and refreshes the
            // next button.
            if (index == 0) {
                q6Yes.setChecked(true);
            } else if (index == 1) {
                q6No.setChecked(true);
            } else {
                // For any other index, the listeners are removed and set again and the button is
                // refreshed, leaving the boxes as they were.
                q6Yes.setOnCheckedChangeListener(null);
                q6No.setOnCheckedChangeListener(null);

                q6Yes.setOnCheckedChangeListener(gumListener);
                q6No.setOnCheckedChangeListener(gumListener);

                updateNextButton();
            }
        }
    }
}
