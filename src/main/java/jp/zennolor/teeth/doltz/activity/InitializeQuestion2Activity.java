/*
 * Runs the second step of the first-use gum questionnaire: four yes/no questions, each a pair of
 * check boxes, plus a mirror screen that can answer the gum-status question through
 * onActivityResult. onCheckedChanged keeps each pair exclusive, marks the question in answered by
 * the box tag, and calls updateNextButton, which enables next once four questions are set. Next
 * saves the answers to PreferenceStore and the FollowUp preferences, logs them, shows a progress
 * dialog and posts the stored profile through WebApiManager. onCancelApi handles a cancelled
 * request, and navigateNext turns the answers into a recommended mode and opens the following
 * screen.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;

import analytics.AnalyticsTracker;

import kotlinx.coroutines.Job;

import base.BaseActivity;

import app.ble.BleManager;

import com.panasonic.oraldoltz.R;

import app.course.SoundSettingsManager;

import ui.notification.ProgressDialogFragment;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import jp.zennolor.teeth.doltz.network.webapi.WebApiManager;

import app.listeners.InitializeQuestion2CloseListener;
import app.listeners.InitializeQuestionCallback;

import org.json.JSONArray;
import org.json.JSONException;

import preference.PreferenceStore;

import profile.UserProfileKey;

import app.input.AppVersions;

/**
 * Implements CancelAction so WebApiManager can report a cancelled request to onCancelApi once the
 * next button has called setListener(this).
 */
public class InitializeQuestion2Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, WebApiManager.CancelAction {
    /** Names of the extras the first question screen passes on. */
    public static final String PICKER_INDEX = "PICKER_INDEX";
    public static final String WORST_TROUBLE = "WORST_TROUBLE";
    public static final String YEAR_VALUE = "YEAR_VALUE";
    public static final String MONTH_VALUE = "MONTH_VALUE";
    public static final String ATTEND_DENTIST_STATUS = "ATTEND_DENTIST_STATUS";
    /**
     * The BLE manager singleton; navigateNext checks isReady() on it to choose between the two
     * course-recommendation routes.
     */
    public BleManager courseManager;
    /**
     * Created anew and shown under the tag InitialQuestionActivityDialog each time the next button
     * posts the profile.
     */
    public ProgressDialogFragment progressDialog = null;
    /**
     * onStop dismisses it if it is still showing and resets it to null.
     */
    public AlertDialog dialog = null;
    /** The points or error dialog InitializeQuestionCallback shows after the profile is posted. */
    public AlertDialog popupDialog = null;
    public Button nextButton = null;
    public CheckBox bleedingYesCheck = null;
    public CheckBox bleedingNoCheck = null;
    public CheckBox swellingYesCheck = null;
    public CheckBox swellingNoCheck = null;
    public CheckBox painYesCheck = null;
    public CheckBox painNoCheck = null;
    public CheckBox gumStatusGoodCheck = null;
    public CheckBox gumStatusBadCheck = null;
    /**
     * One flag per question, indexed by the check box tag minus one. The tags used here are 3 to
     * 6, so this screen writes indices 2 to 5, and onCreate resets all six to false.
     */
    public boolean[] answered = new boolean[6];
    /**
     * Default mode numbers of the sensitive, gum-care and custom modes from SoundSettingsManager,
     * in that order; navigateNext checks whether the recommended mode is one of them.
     */
    public int[] recommendCodes = null;

    @Override
    public final void onCancelApi(Job callback) {
        final AlertDialog alertDialog;
        try {
            AnalyticsTracker.getInstance(this).logEvent("FB_NAME_API_CANCEL", "");
            LayoutInflater inflater = getLayoutInflater();
            View alertView = inflater.inflate(R.layout.alert_dialog_layout, null);
            Button positiveButton = (Button) alertView.findViewById(R.id.btn_positive);
            Button negativeButton = (Button) alertView.findViewById(R.id.btn_negative);
            Button closeButton = (Button) alertView.findViewById(R.id.btn_close);
            TextView messageTextView = (TextView) alertView.findViewById(R.id.txt_dialog_message);
            messageTextView.setText(getString(R.string.apiCommunicationCancel));
            // All three buttons are hidden, so only the delayed runnable below can close the
            // notice.
            positiveButton.setVisibility(View.GONE);
            negativeButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.GONE);
            messageTextView.setTypeface(null, Typeface.BOLD);
            alertDialog = new AlertDialog.Builder(alertView.getContext()).setView(alertView).setCancelable(false).create();
            alertDialog.show();
            // Handler() binds to the calling thread's looper, so the runnable runs on the thread
            // that called onCancelApi.
            Handler handler = new Handler();
            // Close the notice and the screen after a short delay
            handler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // If the notice is no longer showing when the delay ends, neither the dismiss
                    // nor the finish happens.
                    if (alertDialog.isShowing()) {
                        alertDialog.dismiss();
                        InitializeQuestion2Activity.this.finish();
                    }
                }
            }, 3000L);
            // This runs after the notice is shown, so an exception before this line skips the
            // cancel and goes straight to finish().
            callback.cancel(new CancellationException("API request was canceled"));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        String tag = (String) view.getTag();
        if ("1".equals(tag)) {
            String text = (String) ((Button) view).getText();
        } else if ("2".equals(tag)) {
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initialize_question_setting2);
        HeaderWidget headerWidget = (HeaderWidget) findViewById(R.id.initialize_question_header);
        ((ImageView) headerWidget.findViewById(R.id.btn_back)).setOnClickListener(new InitializeQuestion2CloseListener(this));
        SoundSettingsManager soundManager = SoundSettingsManager.getInstance(getApplicationContext());
        this.recommendCodes = new int[]{soundManager.modeSensitive.defaultModeNum, soundManager.modeGumCare.defaultModeNum, soundManager.modeCustom.defaultModeNum};
        this.courseManager = BleManager.getInstance(getApplicationContext());
        int i = 0;
        // Clears all six flags; the restore below sets them again for any question that has a
        // saved answer.
        while (true) {
            boolean[] answeredFlags = this.answered;
            if (i >= answeredFlags.length) {
                break;
            }
            answeredFlags[i] = false;
            i++;
        }
        this.nextButton = (Button) findViewById(R.id.button17);
        // Stays disabled until updateNextButton counts four answered questions.
        this.nextButton.setEnabled(false);
        ((Button) findViewById(R.id.button100)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 is the one onActivityResult checks to read the mirror's
                // gumCondition result.
                Intent intent = new Intent(InitializeQuestion2Activity.this.getApplicationContext(), MirrorActivity.class);
                InitializeQuestion2Activity.this.startActivityForResult(intent, 1);
            }
        });
        this.bleedingYesCheck = (CheckBox) findViewById(R.id.button5);
        // Both boxes of a pair share one tag, so either box marks the same answered index: tag 3
        // maps to answered[2].
        this.bleedingYesCheck.setTag("3");
        this.bleedingYesCheck.setOnCheckedChangeListener(this);
        this.bleedingNoCheck = (CheckBox) findViewById(R.id.button6);
        this.bleedingNoCheck.setTag("3");
        this.bleedingNoCheck.setOnCheckedChangeListener(this);
        this.swellingYesCheck = (CheckBox) findViewById(R.id.button7);
        this.swellingYesCheck.setTag("4");
        this.swellingYesCheck.setOnCheckedChangeListener(this);
        this.swellingNoCheck = (CheckBox) findViewById(R.id.button8);
        this.swellingNoCheck.setTag("4");
        this.swellingNoCheck.setOnCheckedChangeListener(this);
        this.painYesCheck = (CheckBox) findViewById(R.id.button9);
        this.painYesCheck.setTag("5");
        this.painYesCheck.setOnCheckedChangeListener(this);
        this.painNoCheck = (CheckBox) findViewById(R.id.button10);
        this.painNoCheck.setTag("5");
        this.painNoCheck.setOnCheckedChangeListener(this);
        this.gumStatusGoodCheck = (CheckBox) findViewById(R.id.button11);
        this.gumStatusGoodCheck.setTag("6");
        this.gumStatusGoodCheck.setOnCheckedChangeListener(this);
        this.gumStatusBadCheck = (CheckBox) findViewById(R.id.button12);
        this.gumStatusBadCheck.setTag("6");
        this.gumStatusBadCheck.setOnCheckedChangeListener(this);
        AnalyticsTracker.getInstance(getApplicationContext()).logEvent("TRANS_USER_INSTRATION_MONSHIN_2", "");
        // Restore previously saved answers
        if (PreferenceStore.contains(this, UserProfileKey.USER_PROFILE_BLEEDING)) {
            boolean bleeding = PreferenceStore.getBoolean(this, UserProfileKey.USER_PROFILE_BLEEDING);
            CheckBox checkBox = bleeding ? this.bleedingYesCheck : this.bleedingNoCheck;
            checkBox.setChecked(true);
        }
        if (PreferenceStore.contains(this, UserProfileKey.USER_PROFILE_SWELLING)) {
            boolean swelling = PreferenceStore.getBoolean(this, UserProfileKey.USER_PROFILE_SWELLING);
            CheckBox checkBox2 = swelling ? this.swellingYesCheck : this.swellingNoCheck;
            checkBox2.setChecked(true);
        }
        if (PreferenceStore.contains(this, UserProfileKey.USER_PROFILE_PAIN)) {
            boolean pain = PreferenceStore.getBoolean(this, UserProfileKey.USER_PROFILE_PAIN);
            CheckBox checkBox3 = pain ? this.painYesCheck : this.painNoCheck;
            checkBox3.setChecked(true);
        }
        if (PreferenceStore.contains(this, UserProfileKey.USER_PROFILE_STATUS)) {
            boolean status = PreferenceStore.getBoolean(this, UserProfileKey.USER_PROFILE_STATUS);
            // For gum status, true selects the good box, matching what the next button stores from
            // gumStatusGoodCheck.
            CheckBox checkBox4 = status ? this.gumStatusGoodCheck : this.gumStatusBadCheck;
            checkBox4.setChecked(true);
        }
    }

    // Enables the next button when four questions have been answered
    public final void updateNextButton() {
        int cntAnswered = 0;
        int i = 0;
        while (true) {
            boolean[] answeredFlags = this.answered;
            if (i < answeredFlags.length) {
                String.valueOf(answeredFlags[i]);
                if (answeredFlags[i]) {
                    cntAnswered++;
                    String.valueOf(answeredFlags[i]);
                }
                if (cntAnswered == 4) {
                    this.nextButton.setEnabled(true);
                    // A new listener replaces the old one each time the count hits four; it reads
                    // the boxes when clicked, not when it is set.
                    this.nextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Stops a second tap from posting the profile again while the request
                            // runs.
                            InitializeQuestion2Activity.this.nextButton.setClickable(false);
                            InitializeQuestion2Activity initializeQuestion2Activity = InitializeQuestion2Activity.this;
                            UserProfileKey userProfileKey = UserProfileKey.USER_PROFILE_BLEEDING;
                            // The profile keys store true for the yes box (bleeding, swelling,
                            // pain) and for the good box (status).
                            PreferenceStore.put(initializeQuestion2Activity, userProfileKey, initializeQuestion2Activity.bleedingYesCheck.isChecked());
                            InitializeQuestion2Activity initializeQuestion2Activity2 = InitializeQuestion2Activity.this;
                            UserProfileKey userProfileKey2 = UserProfileKey.USER_PROFILE_SWELLING;
                            PreferenceStore.put(initializeQuestion2Activity2, userProfileKey2, initializeQuestion2Activity2.swellingYesCheck.isChecked());
                            InitializeQuestion2Activity initializeQuestion2Activity3 = InitializeQuestion2Activity.this;
                            UserProfileKey userProfileKey3 = UserProfileKey.USER_PROFILE_PAIN;
                            PreferenceStore.put(initializeQuestion2Activity3, userProfileKey3, initializeQuestion2Activity3.painYesCheck.isChecked());
                            InitializeQuestion2Activity initializeQuestion2Activity4 = InitializeQuestion2Activity.this;
                            UserProfileKey userProfileKey4 = UserProfileKey.USER_PROFILE_STATUS;
                            PreferenceStore.put(initializeQuestion2Activity4, userProfileKey4, initializeQuestion2Activity4.gumStatusGoodCheck.isChecked());
                            // Q3 to Q6 follow the question tags, but Q6 stores the bad box, so it
                            // is true when the gum status is bad, the opposite of
                            // USER_PROFILE_STATUS.
                            SharedPreferences.Editor editor = InitializeQuestion2Activity.this.getSharedPreferences("FollowUp", 0).edit();
                            editor.putBoolean("Q3", InitializeQuestion2Activity.this.bleedingYesCheck.isChecked());
                            editor.putBoolean("Q4", InitializeQuestion2Activity.this.swellingYesCheck.isChecked());
                            editor.putBoolean("Q5", InitializeQuestion2Activity.this.painYesCheck.isChecked());
                            editor.putBoolean("Q6", InitializeQuestion2Activity.this.gumStatusBadCheck.isChecked());
                            // apply() writes to storage in the background, so the call returns
                            // before the file is saved.
                            editor.apply();
                            AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(InitializeQuestion2Activity.this.getApplicationContext());
                            String actLog = "MONSHIN_DAY01";
                            // Each event value is the question prefix plus YES/NO or GOOD/BAD, for
                            // example MONSHIN_DAY01-BLEEDING_AFTER_BRUSH-YES when the bleeding yes
                            // box is checked.
                            String prafix = "MONSHIN_DAY01-BLEEDING_AFTER_BRUSH-";
                            if (InitializeQuestion2Activity.this.bleedingYesCheck.isChecked()) {
                                prafix = prafix + "YES";
                            } else {
                                prafix = prafix + "NO";
                            }
                            analyticsTracker.logEvent(actLog, prafix.toString());
                            actLog = "MONSHIN_DAY01";
                            prafix = "MONSHIN_DAY01-SWOLLEN_GUMS-";
                            if (InitializeQuestion2Activity.this.swellingYesCheck.isChecked()) {
                                prafix = prafix + "YES";
                            } else {
                                prafix = prafix + "NO";
                            }
                            analyticsTracker.logEvent(actLog, prafix.toString());
                            if (InitializeQuestion2Activity.this.painYesCheck.isChecked()) {
                                analyticsTracker.logEvent("MONSHIN_DAY01", "MONSHIN_DAY01-GUMS_HURT-YES");
                            } else {
                                analyticsTracker.logEvent("MONSHIN_DAY01", "MONSHIN_DAY01-GUMS_HURT-NO");
                            }
                            if (InitializeQuestion2Activity.this.gumStatusGoodCheck.isChecked()) {
                                analyticsTracker.logEvent("MONSHIN_DAY01", "MONSHIN_DAY01-STATUS_GUM-GOOD");
                            } else {
                                analyticsTracker.logEvent("MONSHIN_DAY01", "MONSHIN_DAY01-STATUS_GUM-BAD");
                            }
                            InitializeQuestion2Activity initializeQuestion2Activity5 = InitializeQuestion2Activity.this;
                            initializeQuestion2Activity5.progressDialog = new ProgressDialogFragment();
                            FragmentManager fragmentManager = initializeQuestion2Activity5.getSupportFragmentManager();
                            initializeQuestion2Activity5.progressDialog.show(fragmentManager, "InitialQuestionActivityDialog");
                            WebApiManager manager = WebApiManager.INSTANCE;
                            InitializeQuestion2Activity cancelAction = InitializeQuestion2Activity.this;
                            // Registers this activity as the CancelAction, so a cancelled request
                            // reaches onCancelApi.
                            manager.setListener(cancelAction);
                            ArrayList<Integer> profileTroubles = new ArrayList<>();
                            // USER_PROFILE_TROUBLES holds a JSON array of ints: "[2,5]" becomes
                            // [2, 5]. An empty string sends an empty list, and a parse error keeps
                            // whatever entries were read before it.
                            String json = PreferenceStore.getString(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_TROUBLES);
                            if (!json.isEmpty()) {
                                try {
                                    JSONArray jsonArray = new JSONArray(json);
                                    profileTroubles = new ArrayList<>();
                                    for (int j = 0; j < jsonArray.length(); j++) {
                                        profileTroubles.add(Integer.valueOf(jsonArray.getInt(j)));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The remaining profile values are read back from PreferenceStore,
                            // including the four answers put just above.
                            String profileString = PreferenceStore.getString(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_NICKNAME);
                            int profileValue = PreferenceStore.getInt(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_BIRTH_DATE);
                            int profileValue2 = PreferenceStore.getInt(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_SEX);
                            int profileValue3 = PreferenceStore.getInt(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_USE_PERIOD);
                            int profileValue4 = PreferenceStore.getInt(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_WORST_TROUBLE);
                            boolean profileBool = PreferenceStore.getBoolean(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_BLEEDING);
                            boolean profileBool2 = PreferenceStore.getBoolean(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_SWELLING);
                            boolean profileBool3 = PreferenceStore.getBoolean(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_PAIN);
                            boolean profileBool4 = PreferenceStore.getBoolean(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_STATUS);
                            boolean profileBool5 = PreferenceStore.getBoolean(initializeQuestion2Activity5, UserProfileKey.USER_PROFILE_ATTEND_DENTIST);
                            manager.postInputProfile(profileString, profileValue, profileValue2, profileValue3, profileTroubles, profileValue4, profileBool, profileBool2, profileBool3, profileBool4, profileBool5, true, new InitializeQuestionCallback(initializeQuestion2Activity5));
                        }
                    });
                } else {
                    this.nextButton.setEnabled(false);
                }
                i++;
            } else {
                return;
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            int condition = data != null ? data.getIntExtra("gumCondition", -1) : -1;
            if (condition == 0) {
                this.gumStatusGoodCheck.setChecked(true);
                // The flag is set directly because setChecked does not call onCheckedChanged when
                // the box is already checked, for example when good was chosen before opening the
                // mirror.
                this.answered[5] = true;
            } else if (condition == 1) {
                this.gumStatusBadCheck.setChecked(true);
                this.answered[5] = true;
            } else {
                // Detaching and reattaching the same listener leaves both boxes and the answered
                // flags unchanged.
                this.gumStatusGoodCheck.setOnCheckedChangeListener(null);
                this.gumStatusBadCheck.setOnCheckedChangeListener(null);
                this.gumStatusGoodCheck.setOnCheckedChangeListener(this);
                this.gumStatusBadCheck.setOnCheckedChangeListener(this);
            }
            // Runs for every request code 1 result, so the button matches the flags after the
            // mirror closes.
            updateNextButton();
        }
    }

    // Each yes/no pair behaves like a radio group that always keeps one box checked
    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String buttonText = (String) compoundButton.getText();
        String tag = (String) compoundButton.getTag();
        int id = compoundButton.getId();
        // button10 (pain no) is handled in the else branch; every other answer box has its own
        // case below, each following the same pattern.
        if (id != R.id.button10) {
            switch (id) {
                case R.id.button11:
                    // Checking a box unchecks its partner, which calls this method again for the
                    // partner with isChecked false. There the partner finds this box already
                    // checked, so it only re-marks the flag.
                    if (isChecked) {
                        this.gumStatusBadCheck.setChecked(false);
                    } else if (!isChecked && !this.gumStatusBadCheck.isChecked()) {
                        this.gumStatusGoodCheck.setChecked(true);
                    }
                    // The flag is set on both check and uncheck events, since either means the
                    // question has an answer; tag 6 gives answered[5].
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
                case R.id.button12:
                    if (isChecked) {
                        this.gumStatusGoodCheck.setChecked(false);
                    } else if (!isChecked && !this.gumStatusGoodCheck.isChecked()) {
                        this.gumStatusBadCheck.setChecked(true);
                    }
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
                case R.id.button5:
                    if (isChecked) {
                        this.bleedingNoCheck.setChecked(false);
                    } else if (!isChecked && !this.bleedingNoCheck.isChecked()) {
                        this.bleedingYesCheck.setChecked(true);
                    }
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
                case R.id.button6:
                    if (isChecked) {
                        this.bleedingYesCheck.setChecked(false);
                    } else if (!isChecked && !this.bleedingYesCheck.isChecked()) {
                        this.bleedingNoCheck.setChecked(true);
                    }
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
                case R.id.button7:
                    if (isChecked) {
                        this.swellingNoCheck.setChecked(false);
                    } else if (!isChecked && !this.swellingNoCheck.isChecked()) {
                        this.swellingYesCheck.setChecked(true);
                    }
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
                case R.id.button8:
                    if (isChecked) {
                        this.swellingYesCheck.setChecked(false);
                    } else if (!isChecked && !this.swellingYesCheck.isChecked()) {
                        this.swellingNoCheck.setChecked(true);
                    }
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
                case R.id.button9:
                    if (isChecked) {
                        this.painNoCheck.setChecked(false);
                    } else if (!isChecked && !this.painNoCheck.isChecked()) {
                        this.painYesCheck.setChecked(true);
                    }
                    this.answered[Integer.parseInt(tag) - 1] = true;
                    break;
            }
        } else {
            if (isChecked) {
                this.painYesCheck.setChecked(false);
            } else if (!isChecked && !this.painYesCheck.isChecked()) {
                this.painNoCheck.setChecked(true);
            }
            this.answered[Integer.parseInt(tag) - 1] = true;
        }
        // Runs once per event, so a tap that unchecks the partner triggers two updates, one from
        // the nested call and one from the outer call.
        updateNextButton();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reports the screen to analytics under the class's simple name each time it comes to the
        // foreground.
        AnalyticsTracker.getInstance(getApplicationContext()).trackScreen(this, getClass().getSimpleName(), null);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Dismisses the dialog if it is still showing and drops the reference, so a stopped screen
        // keeps no visible dialog.
        AlertDialog dialog2 = this.dialog;
        if (dialog2 != null) {
            if (dialog2.isShowing()) {
                this.dialog.dismiss();
            }
            this.dialog = null;
        }
    }

    /**
     * Driven by the answers still checked on the given activity: bleeding or swelling yes gives
     * mode 2, otherwise mode 1. The mode is logged, posted with postRecommendedMove, and then used
     * to choose the next screen.
     */
    public static void navigateNext(InitializeQuestion2Activity activity) {
        int mode;
        boolean isSwelling = activity.swellingYesCheck.isChecked();
        boolean isBleeding = activity.bleedingYesCheck.isChecked();
        boolean isHeavyPain = false;
        Intent intent = activity.getIntent();
        if (intent != null) {
            isHeavyPain = intent.getBooleanExtra("question1", false);
        }
        // For example, bleeding no and swelling yes gives mode 2; pain and gum status do not
        // affect the mode.
        if (isSwelling || isBleeding) {
            mode = 2;
        } else {
            mode = 1;
        }
        AnalyticsTracker analyticsTracker = AnalyticsTracker.getInstance(activity.getApplicationContext());
        if (mode == 1) {
            analyticsTracker.logEvent("RECOMMEND_MODE", "RECOMMEND_MODE_WCLEAN");
        } else if (mode == 2) {
            analyticsTracker.logEvent("RECOMMEND_MODE", "RECOMMEND_MODE_NORMAL");
        }
        WebApiManager.INSTANCE.postRecommendedMove(mode, null);
        boolean isBleUse = ApplicationCustom.prefs.getBoolean("isBleUse", false);
        boolean isFirstrun = ApplicationCustom.prefs.getBoolean("firstrun", true);
        // firstrun defaults to true when unset, so a missing key never takes the version branch.
        // Pending registration clears its flag before MainActivity opens, so it does not cause
        // this branch again.
        if (PreferenceStore.isUserRegistrationPending(activity) || (!isFirstrun && AppVersions.getAppVersion() < 4)) {
            PreferenceStore.setUserRegistrationPending(activity, false);
            Intent mainIntent = new Intent(activity, MainActivity.class);
            mainIntent.addFlags(335577088);
            activity.startActivity(mainIntent);
            return;
        }
        boolean hasRecommendMode = false;
        // Only when the BLE manager is ready does the course screen get hasRecommendMode, which is
        // true if the mode is among recommendCodes: codes {1, 3, 4} with mode 2 give false.
        if (isBleUse && true == activity.courseManager.isReady()) {
            Intent courseRecoomendIntent = new Intent(activity, CourseRecommendActivity.class);
            int[] codes = activity.recommendCodes;
            // recommendCodes is set in onCreate; if it is null, hasRecommendMode stays false.
            if (codes != null) {
                int length = codes.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    } else if (codes[i] == mode) {
                        hasRecommendMode = true;
                        break;
                    } else {
                        i++;
                    }
                }
            }
            if (hasRecommendMode) {
                courseRecoomendIntent.putExtra("hasRecommendMode", true);
            } else {
                courseRecoomendIntent.putExtra("hasRecommendMode", false);
            }
            courseRecoomendIntent.putExtra("recommendMode", mode);
            activity.startActivity(courseRecoomendIntent);
        } else if (isBleUse) {
            Intent recommendIntent = new Intent(activity, CourseRecommendActivity.class);
            recommendIntent.putExtra("recommendMode", mode);
            recommendIntent.putExtra("deviceConnectNone", true);
            activity.startActivity(recommendIntent);
        } else {
            // Without BLE use, the user goes to registration with next set to 1 and this screen is
            // finished, unlike the other branches, which leave it in place.
            Intent registerIntent = new Intent(activity, MainUserRegistrationActivity.class);
            registerIntent.putExtra("next", 1);
            registerIntent.setFlags(67108864);
            activity.startActivity(registerIntent);
            activity.finish();
        }
    }
}
