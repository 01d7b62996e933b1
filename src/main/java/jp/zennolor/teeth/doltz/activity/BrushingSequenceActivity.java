/*
 * Lets the user pick a brushing order from two checkbox groups, one for the upper teeth (modes 1
 * to 4) and one for the lower teeth (modes 1 to 3), and plays a matching video clip. onCreate
 * seeds upperMode and lowerMode from the intent, the editing course or the default settings, then
 * checks the matching boxes. onCheckedChanged keeps each group to exactly one checked box and
 * reloads the clip through stopVideoPlayback and loadSequenceVideo. startVideoPlayback posts a
 * main-thread checker that pauses the clip once it reaches pauseThresholdMs. Lifecycle callbacks
 * stop playback on pause and destroy and reload it on resume.
 */
package jp.zennolor.teeth.doltz.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.panasonic.oraldoltz.R;

import app.course.BrushingCourse;
import app.course.CourseSequence;
import app.course.SoundSettingsManager;
import app.listeners.BrushingSequenceCloseListener;
import app.listeners.BrushingSequenceSaveListener;

import analytics.AnalyticsTracker;

import androidx.appcompat.app.AppCompatActivity;

import jp.zennolor.teeth.doltz.activity.view.HeaderWidget;

public class BrushingSequenceActivity extends AppCompatActivity implements CheckBox.OnCheckedChangeListener {
    /**
     * Shared settings holder; its editingCourse and soundSettings supply the starting modes, and
     * editingCourse also decides the gum-care clip set and whether the middle lower box is
     * enabled.
     */
    public SoundSettingsManager soundSettingsManager;

    /**
     * Placeholder image whose measured size is copied onto the video view in onWindowFocusChanged.
     */
    public ImageView thumbnailView = null;
    public VideoView sequenceVideo = null;

    /**
     * Upper boxes map to upperMode by suffix: box1 is button13 (mode 1), box2 is button21 (mode
     * 2), box3 is button14 (mode 3), box4 is button22 (mode 4).
     */
    public CheckBox upperCheckBox2 = null;
    public CheckBox upperCheckBox1 = null;
    public CheckBox upperCheckBox4 = null;
    public CheckBox upperCheckBox3 = null;

    /**
     * Lower boxes map to lowerMode by suffix: box1 is button31 (mode 1), box2 is button32 (mode
     * 2), box3 is button33 (mode 3).
     */
    public CheckBox lowerCheckBox3 = null;
    public CheckBox lowerCheckBox1 = null;
    public CheckBox lowerCheckBox2 = null;
    /**
     * Playback position in milliseconds at which the checker pauses the clip; it is also the delay
     * before the first position check.
     */
    public int pauseThresholdMs = 6000;

    /**
     * 0 means no box in that group is selected; otherwise the value is the suffix of the checked
     * box.
     */
    public int upperMode = 0;
    public int lowerMode = 0;
    /**
     * Combined code 1 to 12 for an upper/lower pair, filled from the course in onCreate or by
     * computeSequenceIndex.
     */
    public int sequenceIndex = 0;

    /**
     * Set only when a mode extra is present; defaultState is set only when it is absent, so at
     * most one of the two is non-null.
     */
    public BrushingCourse courseState = null;
    public CourseSequence defaultState = null;

    /**
     * Only tested against null; its text is never read.
     */
    public String modeExtra = null;
    /**
     * The handler and checker are recreated on every startVideoPlayback and nulled by
     * stopVideoPlayback.
     */
    public Handler playbackHandler = null;
    public Runnable playbackChecker = null;
    /**
     * Read from the INTENT_FIRST_RUN extra; when true the screen is an intro with the choices
     * hidden and both modes fixed at 1.
     */
    public boolean firstRun = false;

    /**
     * Picks a raw clip for the current upperMode/lowerMode pair, sets it on the video view and
     * starts it. Any pair not listed keeps brushing_order_01; for example upper 2 and lower 2 in
     * gum-care mode has no short clip and falls back to that default.
     */
    public final void loadSequenceVideo() {
        int selectedVideoResId = R.raw.brushing_order_01;
        // firstRun is tested first, so editingCourse is not consulted on the first run.
        boolean isShortVideo=!firstRun && soundSettingsManager.editingCourse.isWGumCareMode(getApplicationContext());
        // The short table has no lowerMode 2 entries, which matches onCreate disabling the middle
        // lower box in gum-care mode.
        if (isShortVideo) {
            if (upperMode == 1 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_short_01;
            } else if (upperMode == 1 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_short_02;
            } else if (upperMode == 2 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_short_03;
            } else if (upperMode == 2 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_short_04;
            } else if (upperMode == 3 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_short_05;
            } else if (upperMode == 3 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_short_06;
            } else if (upperMode == 4 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_short_07;
            } else if (upperMode == 4 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_short_08;
            }
        } else {
            // Regular clips cover all twelve pairs, with 1/1 using the initial default.
            if (upperMode == 1 && lowerMode == 1) {
                // default selectedVideoResId
            } else if (upperMode == 1 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_02;
            } else if (upperMode == 2 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_03;
            } else if (upperMode == 2 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_04;
            } else if (upperMode == 3 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_05;
            } else if (upperMode == 3 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_06;
            } else if (upperMode == 4 && lowerMode == 3) {
                selectedVideoResId = R.raw.brushing_order_07;
            } else if (upperMode == 4 && lowerMode == 1) {
                selectedVideoResId = R.raw.brushing_order_08;
            } else if (upperMode == 1 && lowerMode == 2) {
                selectedVideoResId = R.raw.brushing_order_09;
            } else if (upperMode == 2 && lowerMode == 2) {
                selectedVideoResId = R.raw.brushing_order_10;
            } else if (upperMode == 3 && lowerMode == 2) {
                selectedVideoResId = R.raw.brushing_order_11;
            } else if (upperMode == 4 && lowerMode == 2) {
                selectedVideoResId = R.raw.brushing_order_12;
            }
        }

        // The URI is built from the package name and the numeric resource id chosen above.
        Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + selectedVideoResId);
        this.sequenceVideo.setVideoURI(videoUri);
        // Playback starts before the completion listener is attached; the listener is replaced on
        // every call, so only one is active.
        this.startVideoPlayback();
        this.sequenceVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public final void onCompletion(final MediaPlayer mediaPlayer) {
                // Rewinding and calling startVideoPlayback again loops a clip that ends before the
                // threshold and restarts the pause checker for the new pass.
                sequenceVideo.seekTo(0);
                startVideoPlayback();
            }
        });
    }

    /**
     * Builds the screen in order: read the first-run flag, wire the back button, set up the intro
     * UI on a first run, resolve the starting modes, then bind the checkboxes and check the
     * starting ones. The checkboxes must be bound after the modes are resolved, because checking a
     * box runs onCheckedChanged, which loads the clip for the current modes.
     */
    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_brushing_sequence);
        // A missing extras bundle is treated the same as INTENT_FIRST_RUN being false.
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.firstRun = extras.getBoolean("INTENT_FIRST_RUN", false);
        } else {
            this.firstRun = false;
        }
        // The back button closes on a first run and saves otherwise; both listeners receive this
        // activity.
        final ImageView imageView = (ImageView) ((HeaderWidget) this.findViewById(R.id.brushing_sequence_header)).findViewById(R.id.btn_back);
        View.OnClickListener brushingSequenceCloseListener;
        if (this.firstRun) {
            brushingSequenceCloseListener = new BrushingSequenceCloseListener(this);
        }else{
            brushingSequenceCloseListener = new BrushingSequenceSaveListener(this);
        }
        imageView.setOnClickListener(brushingSequenceCloseListener);
        // The intro hides both choice rows but keeps the video, which still plays the 1/1 clip set
        // below.
        if (this.firstRun) {
            AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("TRANS_BRUSHING_ORDER", "");
            // Hide brushing sequence when firstRun
            final LinearLayout linearLayout = (LinearLayout)this.findViewById(R.id.SequenceUpper);
            final LinearLayout linearLayout2 = (LinearLayout)this.findViewById(R.id.SequenceBottom);
            linearLayout.setVisibility(View.INVISIBLE);
            linearLayout2.setVisibility(View.INVISIBLE);

            ((TextView) findViewById(R.id.brushing_sequence_desc)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.textView100)).setVisibility(View.INVISIBLE);
            final Button button = (Button)this.findViewById(R.id.brushing_sequence_btn);
            button.setVisibility(View.VISIBLE);
            // The continue button opens the lecture introduction with next=1 and finishes this
            // screen.
            button.setOnClickListener((View.OnClickListener)new View.OnClickListener() {
                @Override
                public final void onClick(final View view) {
                    final Intent intent = new Intent(BrushingSequenceActivity.this, MainLectureIntroductionActivity.class);
                    intent.putExtra("next", 1);
                    // 67108864 is Intent.FLAG_ACTIVITY_CLEAR_TOP, so an existing
                    // MainLectureIntroductionActivity instance on the back stack is reused and the
                    // activities above it are cleared.
                    intent.setFlags(67108864);
                    BrushingSequenceActivity.this.startActivity(intent);
                    BrushingSequenceActivity.this.finish();
                }
            });
        }

        // Only whether this extra is present matters: present means the course being edited
        // supplies the modes, absent means the default sound settings do.
        this.modeExtra = this.getIntent().getStringExtra("Mode Brushing Sequence Extra");;

        this.soundSettingsManager = SoundSettingsManager.getInstance(this.getApplicationContext());
        if (this.firstRun) {
            this.upperMode = 1;
            this.lowerMode = 1;
        } else {
            AnalyticsTracker.getInstance(this.getApplicationContext()).logEvent("TRANS_MODE_COURSE_SETTING_START", "");
            if (this.modeExtra != null) {
                this.courseState = this.soundSettingsManager.editingCourse;
                // For custom mode 6 the course stores one combined index rather than separate
                // position and side values, so it is decoded with the table below.
                if (this.courseState.customModeNum == 6) {
                    int modeX = this.courseState.modeSource.brushingSequence;
                    this.sequenceIndex = modeX;
                    // The decoding is the inverse of computeSequenceIndex: 1 to 3 give upper 1, 4
                    // to 6 give upper 3, 7 to 9 give upper 2, 10 to 12 give upper 4, and the lower
                    // mode is the index minus the group base. For example 9 is 7 plus 2, giving
                    // upper 2 and lower 3.
                    switch (modeX) {
                        // An index outside 1 to 12 leaves both modes at 0, so no box gets checked
                        // below.
                        default:
                            break;
                        case 1:
                            this.upperMode = 1;
                            this.lowerMode = 1;
                            break;
                        case 2:
                            this.upperMode = 1;
                            this.lowerMode = 2;
                            break;
                        case 3:
                            this.upperMode = 1;
                            this.lowerMode = 3;
                            break;
                        case 4:
                            this.upperMode = 3;
                            this.lowerMode = 1;
                            break;
                        case 5:
                            this.upperMode = 3;
                            this.lowerMode = 2;
                            break;
                        case 6:
                            this.upperMode = 3;
                            this.lowerMode = 3;
                            break;
                        case 7:
                            this.upperMode = 2;
                            this.lowerMode = 1;
                            break;
                        case 8:
                            this.upperMode = 2;
                            this.lowerMode = 2;
                            break;
                        case 9:
                            this.upperMode = 2;
                            this.lowerMode = 3;
                            break;
                        case 10:
                            this.upperMode = 4;
                            this.lowerMode = 1;
                            break;
                        case 11:
                            this.upperMode = 4;
                            this.lowerMode = 2;
                            break;
                        case 12:
                            this.upperMode = 4;
                            this.lowerMode = 3;
                            break;
                    }
                } else {
                    // Non-custom courses hold the two modes directly.
                    this.upperMode = this.courseState.sequencePosition;
                    this.lowerMode = this.courseState.sequenceSide;
                }
            } else {
                this.defaultState = this.soundSettingsManager.soundSettings;
                this.upperMode = this.defaultState.sequencePosition;
                this.lowerMode = this.defaultState.sequenceSide;
            }
        }

        this.thumbnailView = (ImageView) this.findViewById(R.id.imageView);
        this.sequenceVideo = (VideoView) this.findViewById(R.id.videoView);

        // Each box is registered with this activity before any starting box is checked, so the
        // setChecked calls below already run onCheckedChanged.
        this.upperCheckBox2 = (CheckBox) this.findViewById(R.id.button21);
        this.upperCheckBox2.setTag("up");
        this.upperCheckBox2.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        this.upperCheckBox1 = (CheckBox) this.findViewById(R.id.button13);
        this.upperCheckBox1.setTag("up");
        this.upperCheckBox1.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        this.upperCheckBox4 = (CheckBox) this.findViewById(R.id.button22);
        this.upperCheckBox4.setTag("up");
        this.upperCheckBox4.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        this.upperCheckBox3 = (CheckBox) this.findViewById(R.id.button14);
        this.upperCheckBox3.setTag("up");
        this.upperCheckBox3.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        this.lowerCheckBox3 = (CheckBox) this.findViewById(R.id.button33);
        this.lowerCheckBox3.setTag("low");
        this.lowerCheckBox3.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        this.lowerCheckBox1 = (CheckBox) this.findViewById(R.id.button31);
        this.lowerCheckBox1.setTag("low");
        this.lowerCheckBox1.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        this.lowerCheckBox2 = (CheckBox) this.findViewById(R.id.button32);
        this.lowerCheckBox2.setTag("low");
        this.lowerCheckBox2.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) this);

        // Checking the starting box triggers onCheckedChanged, which unchecks its siblings, stores
        // the same mode and reloads the clip; a mode of 0 or out of range checks nothing.
        switch (this.upperMode) {
            case 1:
                this.upperCheckBox1.setChecked(true);
                break;
            case 2:
                this.upperCheckBox2.setChecked(true);
                break;
            case 3:
                this.upperCheckBox3.setChecked(true);
                break;
            case 4:
                this.upperCheckBox4.setChecked(true);
                break;
        }

        switch (this.lowerMode) {
            case 1:
                this.lowerCheckBox1.setChecked(true);
                break;
            case 2:
                this.lowerCheckBox2.setChecked(true);
                break;
            case 3:
                this.lowerCheckBox3.setChecked(true);
                break;
        }
        // In gum-care mode the middle lower box (lowerMode 2) is disabled and dimmed, but its
        // checked state is not changed.
        if (this.soundSettingsManager.editingCourse != null) {
            if (this.soundSettingsManager.editingCourse.isWGumCareMode(this.getApplicationContext()))
            {
                lowerCheckBox2.setEnabled(false);
                lowerCheckBox2.setAlpha(0.3f);
            } else {
                lowerCheckBox2.setEnabled(true);
                lowerCheckBox2.setAlpha(1.0f);
            }
        }
    }

    /**
     * Encodes the current upper/lower pair as 1 to 12, stores it in sequenceIndex and returns it.
     * The upper mode picks a group base (1 gives 0, 3 gives 3, 2 gives 6, 4 gives 9), and the
     * lower mode is added to it; for example upper 4 and lower 1 gives 10. If either mode is out
     * of range, sequenceIndex keeps its previous value.
     */
    public static int computeSequenceIndex(final BrushingSequenceActivity brushingSequenceActivity) {
        final int upperMode = brushingSequenceActivity.upperMode;
        final int lowerMode = brushingSequenceActivity.lowerMode;
        switch (upperMode) {
            case 1:
                switch (lowerMode) {
                    case 1:
                        brushingSequenceActivity.sequenceIndex = 1;
                        break;
                    case 2:
                        brushingSequenceActivity.sequenceIndex = 2;
                        break;
                    case 3:
                        brushingSequenceActivity.sequenceIndex = 3;
                        break;
                }
                break;
            case 2:
                switch (lowerMode) {
                    case 1:
                        brushingSequenceActivity.sequenceIndex = 7;
                        break;
                    case 2:
                        brushingSequenceActivity.sequenceIndex = 8;
                        break;
                    case 3:
                        brushingSequenceActivity.sequenceIndex = 9;
                        break;
                }
                break;
            case 3:
                switch (lowerMode) {
                    case 1:
                        brushingSequenceActivity.sequenceIndex = 4;
                        break;
                    case 2:
                        brushingSequenceActivity.sequenceIndex = 5;
                        break;
                    case 3:
                        brushingSequenceActivity.sequenceIndex = 6;
                        break;
                }
                break;
            case 4:
                switch (lowerMode) {
                    case 1:
                        brushingSequenceActivity.sequenceIndex = 10;
                        break;
                    case 2:
                        brushingSequenceActivity.sequenceIndex = 11;
                        break;
                    case 3:
                        brushingSequenceActivity.sequenceIndex = 12;
                        break;
                }
                break;
        }
        return brushingSequenceActivity.sequenceIndex;
    }

    /**
     * Starts the clip and arms a pause timer: the first check runs pauseThresholdMs after the
     * call, and later checks run every 500 ms until the position reaches the threshold. For
     * example, if the clip is at 5800 ms when the first check runs, it checks again 500 ms later
     * and pauses then. The previous checker is removed first so that repeated calls leave only one
     * pending check.
     */
    public final void startVideoPlayback(){
        if (sequenceVideo != null) {
            this.sequenceVideo.start();
            if (playbackHandler != null) {
                playbackHandler.removeCallbacks(playbackChecker);
            }
            // A new handler on the main looper is created each call, so the checker and the video
            // view calls run on the UI thread.
            playbackHandler = new Handler(Looper.getMainLooper());

            // Add a runnable to check the playback position and pause when the threshold is reached
            playbackChecker = new Runnable() {
                @Override
                public final void run() {
                    if (sequenceVideo != null) {
                        // Only the position is compared, so a clip shorter than the threshold
                        // completes first and is looped by the completion listener instead.
                        int currentPosition = sequenceVideo.getCurrentPosition();

                        // Pause once the playback position reaches the threshold
                        if (pauseThresholdMs <= currentPosition) {
                            sequenceVideo.pause();

                            // Stop the checker runnable when done
                            if (playbackHandler != null) {
                                playbackHandler.removeCallbacks(playbackChecker);
                            }
                        } else {
                            // Continue checking playback only if not paused
                            if (playbackHandler != null && playbackChecker != null) {
                                // The null checks let a stopVideoPlayback that runs between checks
                                // end the loop, because it nulls both fields.
                                playbackHandler.postDelayed(playbackChecker, 500); // Check every 500ms
                            }
                        }
                    }
                }
            };

            // Start the checking loop
            playbackHandler.postDelayed(playbackChecker, pauseThresholdMs);
        }

    }

    /**
     * Cancels any pending position check and stops the video view. Nulling the handler and checker
     * means the next startVideoPlayback skips removeCallbacks and creates fresh ones.
     */
    public final void stopVideoPlayback(){
        if (playbackHandler != null) {
            playbackHandler.removeCallbacks(playbackChecker);
            playbackChecker = null;
            playbackHandler = null;
        }
        if (sequenceVideo != null) {
            this.sequenceVideo.stopPlayback();
        }
    }

    /**
     * Makes each box group act like a radio group. Checking a box unchecks its siblings and then
     * records its mode; unchecking the last checked box in a group checks it again, so a group is
     * never left empty once a box has been chosen.
     */
    @Override
    public final void onCheckedChanged(final CompoundButton compoundButton, final boolean b) {
        // Each sibling uncheck calls this method again with b false. That nested call finds the
        // newly checked box already checked, so it does not check the sibling again, but it still
        // reloads the clip with the old mode, because the mode is assigned only after the
        // unchecks.
        switch (compoundButton.getId()) {
            case R.id.button13: {
                if (b) {
                    this.upperCheckBox4.setChecked(false);
                    this.upperCheckBox3.setChecked(false);
                    this.upperCheckBox2.setChecked(false);
                    this.upperMode = 1;
                }else {
                    // Checking the box again here calls this method again with b true, which sets
                    // the mode; control then returns here and the clip is reloaded a second time.
                    if (!b && !this.upperCheckBox4.isChecked() && !this.upperCheckBox3.isChecked() && ! this.upperCheckBox2.isChecked())
                    this.upperCheckBox1.setChecked(true);
                }
                break;
            }
            case R.id.button14: {
                if (b) {
                    this.upperCheckBox2.setChecked(false);
                    this.upperCheckBox1.setChecked(false);
                    this.upperCheckBox4.setChecked(false);
                    this.upperMode = 3;
                } else {
                    if (!b && !this.upperCheckBox4.isChecked() && !this.upperCheckBox1.isChecked() && !this.upperCheckBox2.isChecked())
                    this.upperCheckBox3.setChecked(true);
                }
                break;
            }
            case R.id.button21: {
                if (b) {
                    this.upperCheckBox4.setChecked(false);
                    this.upperCheckBox3.setChecked(false);
                    this.upperCheckBox1.setChecked(false);
                    this.upperMode = 2;
                }else {
                    if (!b && !this.upperCheckBox4.isChecked() && !this.upperCheckBox3.isChecked() && ! this.upperCheckBox1.isChecked())
                    this.upperCheckBox2.setChecked(true);
                }
                break;
            }
            case R.id.button22: {
                if (b) {
                    this.upperCheckBox2.setChecked(false);
                    this.upperCheckBox1.setChecked(false);
                    this.upperCheckBox3.setChecked(false);
                    this.upperMode = 4;
                }else {
                    if (!b && !this.upperCheckBox3.isChecked() && !this.upperCheckBox1.isChecked() && !this.upperCheckBox2.isChecked())
                    this.upperCheckBox4.setChecked(true);
                }
                break;
            }
            case R.id.button31: {
                if (b) {
                    this.lowerCheckBox3.setChecked(false);
                    this.lowerCheckBox2.setChecked(false);
                    this.lowerMode = 1;
                } else {
                    if (!b && !this.lowerCheckBox3.isChecked() && !this.lowerCheckBox2.isChecked())
                    this.lowerCheckBox1.setChecked(true);
                }
                break;
            }
            case R.id.button32: {
                if (b) {
                    this.lowerCheckBox3.setChecked(false);
                    this.lowerCheckBox1.setChecked(false);
                    this.lowerMode = 2;
                } else {
                    if (!b && !this.lowerCheckBox3.isChecked() && !this.lowerCheckBox1.isChecked())
                    this.lowerCheckBox2.setChecked(true);
                }
                break;
            }
            case R.id.button33: {
                if (b) {
                    this.lowerCheckBox1.setChecked(false);
                    this.lowerCheckBox2.setChecked(false);
                    this.lowerMode = 3;
                }else {
                    if (!b && !this.lowerCheckBox1.isChecked() && !this.lowerCheckBox2.isChecked())
                        this.lowerCheckBox3.setChecked(true);
                }
                break;
            }
        }
        // Runs after every change, including the nested calls, so the last reload, made by the
        // outermost call, uses the final mode.
        this.stopVideoPlayback();
        this.loadSequenceVideo();
    }

    /**
     * Cancels the pending checker and stops the video so no callback touches the view after
     * destruction.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        this.stopVideoPlayback();
    }

    /**
     * Stopping on pause ends the checker loop; onResume rebuilds playback from the current modes.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.stopVideoPlayback();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AnalyticsTracker.getInstance(this.getApplicationContext()).trackScreen(this, this.getClass().getSimpleName(), null);
        // loadSequenceVideo already starts playback; the extra startVideoPlayback call cancels
        // that checker and restarts the pause timer from this point.
        loadSequenceVideo();
        startVideoPlayback();
    }

    /**
     * Runs on every focus gain and loss and shows the video view in place of the placeholder
     * image.
     */
    @Override
    public final void onWindowFocusChanged(final boolean b) {
        super.onWindowFocusChanged(b);
        // By the time focus changes the placeholder has been laid out, so its height and width are
        // real values that the video view copies to take its place.
        final int height = this.thumbnailView.getHeight();
        final int width = this.thumbnailView.getWidth();
        this.thumbnailView.setVisibility(View.INVISIBLE);
        this.sequenceVideo.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = this.sequenceVideo.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        this.sequenceVideo.setLayoutParams(layoutParams);
    }
}
