/*
 * Runnable that applies one brushing update to the mirror fragment. The progress, time text, stage
 * and course it captured drive the mode label, the custom course name, the highlighted course icon
 * and the timer text. The activity's latest result drawable drives the brush-angle hint card. The
 * hint's state lives in the fragment's currentErrorTrigger, hideHandler and hideRunnable, which
 * each run compares against and updates. A value that isFortyFiveDegree accepts, or -1, schedules
 * a HideErrorRunnable to run three seconds later.
 */
package app.listeners;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.panasonic.oraldoltz.R;

import app.course.SoundSettingsManager;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import jp.zennolor.teeth.doltz.controller.ApplicationCustom;
import ui.notification.HideErrorRunnable;
import ui.notification.MirrorFragment;

public final class MainScreenUpdater implements Runnable {
    public final MainActivity activity;
    public final boolean active;
    public final int progress;
    public final String message;
    public final int stage;
    public final int course;

    /**
     * Captures one update's values so they can be posted and applied later; active comes last in
     * the argument list and means the user is brushing.
     */
    public MainScreenUpdater(MainActivity activity, int progress, String message, int stage, int course, boolean active) {
        this.activity = activity;
        this.progress = progress;
        this.message = message;
        this.stage = stage;
        this.course = course;
        this.active = active;
    }

    @Override
    public final void run() {
        MirrorFragment mirror = this.activity.getBrushCardFragment();
        int durationProgness = this.progress;
        String duration = this.message;
        int remain = this.stage;
        int programNumber = this.course;
        boolean isBrushing = this.active;

        // The course and timer views are touched only while the fragment is attached; the
        // angle-hint logic further down runs either way.
        if (mirror.getActivity() != null) {
            // When pendingOpen is false, the camera views are hidden and nothing else in this
            // block changes.
            if (mirror.pendingOpen) {
                // The camera views come back only while brushing and while the denied text is
                // invisible.
                if (isBrushing && mirror.deniedText.getVisibility() == View.INVISIBLE) {
                    mirror.setCameraViewsVisible(true);
                }

                // A progress of 5 or less is itself shown as the mode label, with the custom name
                // hidden. A progress of 8 or more shows the stage as the label plus the course's
                // custom name. Progress 6 or 7 changes neither.
                if (durationProgness <= 5) {
                    mirror.customizeText.setVisibility(View.INVISIBLE);
                    mirror.setModeLabel(durationProgness);
                } else if (durationProgness >= 8) {
                    if (mirror.deniedText.getVisibility() == View.INVISIBLE) {
                        mirror.customizeText.setVisibility(View.VISIBLE);
                    }

                    SoundSettingsManager instance = SoundSettingsManager.getInstance(mirror.getActivity().getApplicationContext());
                    // Courses 1 to 3 read the sensitive, gum-care and custom modes in turn. A name
                    // is shown only when that mode's customModeNum is at least 6; otherwise the
                    // text is blanked. Any other course number leaves the text as it was.
                    switch (programNumber) {
                        case 1: {
                            if (6 > instance.modeSensitive.customModeNum) {
                                mirror.customizeText.setText("");
                                break;
                            }

                            mirror.customizeText.setText(instance.modeSensitive.courseName);
                            break;
                        }
                        case 2: {
                            if (6 > instance.modeGumCare.customModeNum) {
                                mirror.customizeText.setText("");
                                break;
                            }

                            mirror.customizeText.setText(instance.modeGumCare.courseName);
                            break;
                        }
                        case 3: {
                            if (6 > instance.modeCustom.customModeNum) {
                                mirror.customizeText.setText("");
                                break;
                            }

                            mirror.customizeText.setText(instance.modeCustom.courseName);
                            break;
                        }
                    }

                    mirror.setModeLabel(remain);
                }

                // Icons are redrawn only when the course differs from the stored selectedIndex, so
                // repeated updates for the same course skip this block.
                if (mirror.selectedIndex != programNumber) {
                    mirror.selectedIndex = programNumber;
                    if (mirror.deniedText.getVisibility() == View.INVISIBLE) {
                        mirror.deviceBox1.setVisibility(View.VISIBLE);
                        mirror.deviceBox2.setVisibility(View.VISIBLE);
                        mirror.deviceBox3.setVisibility(View.VISIBLE);
                    }

                    // The chosen course's box gets its selected drawable and the other two get
                    // unselected ones; for example course 2 highlights deviceBox2, while 0 or any
                    // other value leaves all three unselected.
                    switch (programNumber) {
                        case 1: {
                            mirror.deviceBox1.setImageResource(R.drawable.ic_course_0_mirror_selected);
                            mirror.deviceBox2.setImageResource(R.drawable.ic_course_1_mirror_unselected);
                            mirror.deviceBox3.setImageResource(R.drawable.ic_course_2_mirror_unselected);
                            break;
                        }
                        case 2: {
                            mirror.deviceBox1.setImageResource(R.drawable.ic_course_0_mirror_unselected);
                            mirror.deviceBox2.setImageResource(R.drawable.ic_course_1_mirror_selected);
                            mirror.deviceBox3.setImageResource(R.drawable.ic_course_2_mirror_unselected);
                            break;
                        }
                        case 3: {
                            mirror.deviceBox1.setImageResource(R.drawable.ic_course_0_mirror_unselected);
                            mirror.deviceBox2.setImageResource(R.drawable.ic_course_1_mirror_unselected);
                            mirror.deviceBox3.setImageResource(R.drawable.ic_course_2_mirror_selected);
                            break;
                        }
                        case 0:
                        default: {
                            mirror.deviceBox1.setImageResource(R.drawable.ic_course_0_mirror_unselected);
                            mirror.deviceBox2.setImageResource(R.drawable.ic_course_1_mirror_unselected);
                            mirror.deviceBox3.setImageResource(R.drawable.ic_course_2_mirror_unselected);
                            break;
                        }
                    }
                }

                // The timer text is refreshed on every run in which the fragment is attached and
                // pendingOpen is true.
                mirror.timeText.setText(duration);
            } else {
                mirror.setCameraViewsVisible(false);
            }
        }

        int resultIndex = this.activity.lastResultIndex;
        // The hint logic runs only when the latest result differs from the value the hint is
        // tracking; -1 on either side is treated as no angle.
        if (resultIndex != mirror.currentErrorTrigger) {
            // Hide the angle hint when the brush leaves the area it was shown for
            boolean shouldHidePopup = mirror.currentErrorTrigger == -1 && resultIndex != -1;

            // If the tracked value is in one of the four angle groups, the hide decision is
            // replaced: the card hides exactly when the new value is outside that same group. If
            // the tracked value is in more than one group, the later check wins.
            if (mirror.upperLeftBrushAngles.contains(mirror.currentErrorTrigger)) {
                shouldHidePopup = !mirror.upperLeftBrushAngles.contains(resultIndex);
            }

            if (mirror.upperRightBrushAngles.contains(mirror.currentErrorTrigger)) {
                shouldHidePopup = !mirror.upperRightBrushAngles.contains(resultIndex);
            }

            if (mirror.bottomLeftBrushAngles.contains(mirror.currentErrorTrigger)) {
                shouldHidePopup = !mirror.bottomLeftBrushAngles.contains(resultIndex);
            }

            if (mirror.bottomRightBrushAngles.contains(mirror.currentErrorTrigger)) {
                shouldHidePopup = !mirror.bottomRightBrushAngles.contains(resultIndex);
            }

            // Hiding also cancels any pending delayed hide and clears the handler, so a new hide
            // can be scheduled below.
            if (shouldHidePopup) {
                mirror.errorCard.setVisibility(View.INVISIBLE);
                mirror.errorImage.setVisibility(View.INVISIBLE);
                mirror.errorText.setVisibility(View.INVISIBLE);
                Handler handler = mirror.hideHandler;
                if (handler != null) {
                    handler.removeCallbacks(mirror.hideRunnable);
                    mirror.hideHandler = null;
                }
            }

            if (resultIndex != -1) {
                // When nothing was tracked and the new value passes isFortyFiveDegree, the value
                // is only recorded: the early return skips showing the card and scheduling a hide.
                if (mirror.currentErrorTrigger == -1 && mirror.isFortyFiveDegree(resultIndex)) {
                    mirror.currentErrorTrigger = resultIndex;
                    return;
                }

                // The card is shown only when the notificationSettingSensor preference is 1, which
                // is also the value used when it is unset.
                if (1 == ApplicationCustom.prefs.getInt("notificationSettingSensor", 1)) {
                    mirror.errorImage.setImageResource(resultIndex);
                    // From here programNumber holds a string resource id, with -1 meaning no
                    // message.
                    programNumber = -1;
                    // The drawables map to messages: 0 and 90 give angleStateLarge, 30 and 60 give
                    // angleStateLittle, and 45 gives angleStateJust; any other drawable leaves the
                    // text empty.
                    switch (resultIndex) {
                        case R.drawable.brushangle_bottom_left_0:
                        case R.drawable.brushangle_bottom_left_90:
                        case R.drawable.brushangle_bottom_right_0:
                        case R.drawable.brushangle_bottom_right_90:
                        case R.drawable.brushangle_upper_left_0:
                        case R.drawable.brushangle_upper_left_90:
                        case R.drawable.brushangle_upper_right_0:
                        case R.drawable.brushangle_upper_right_90: {
                            programNumber = R.string.angleStateLarge;
                            break;
                        }
                        case R.drawable.brushangle_bottom_left_30:
                        case R.drawable.brushangle_bottom_left_60:
                        case R.drawable.brushangle_bottom_right_30:
                        case R.drawable.brushangle_bottom_right_60:
                        case R.drawable.brushangle_upper_left_30:
                        case R.drawable.brushangle_upper_left_60:
                        case R.drawable.brushangle_upper_right_30:
                        case R.drawable.brushangle_upper_right_60: {
                            programNumber = R.string.angleStateLittle;
                            break;
                        }
                        case R.drawable.brushangle_bottom_left_45:
                        case R.drawable.brushangle_bottom_right_45:
                        case R.drawable.brushangle_upper_left_45:
                        case R.drawable.brushangle_upper_right_45: {
                            programNumber = R.string.angleStateJust;
                        }
                    }

                    if (programNumber != -1) {
                        mirror.errorText.setText(programNumber);
                    } else {
                        mirror.errorText.setText("");
                    }

                    mirror.errorCard.setVisibility(View.VISIBLE);
                    mirror.errorImage.setVisibility(View.VISIBLE);
                    mirror.errorText.setVisibility(View.VISIBLE);
                }
            }

            // The new result becomes the tracked value whether or not the card was shown.
            mirror.currentErrorTrigger = resultIndex;
            // A shown angle that is not forty-five degrees stays visible, and any pending hide is
            // cancelled. A forty-five-degree value or -1 schedules a hide after 3000 ms, but only
            // if none is already pending.
            if (resultIndex != -1 && !mirror.isFortyFiveDegree(resultIndex)) {
                Handler handler = mirror.hideHandler;
                if (handler != null) {
                    handler.removeCallbacks(mirror.hideRunnable);
                    mirror.hideHandler = null;
                }
            } else if (mirror.hideHandler == null) {
                // A non-null hideHandler marks a pending hide; posting to the main looper runs
                // HideErrorRunnable on the UI thread.
                mirror.hideHandler = new Handler(Looper.getMainLooper());
                mirror.hideRunnable = new HideErrorRunnable(mirror);
                mirror.hideHandler.postDelayed(mirror.hideRunnable, 3000L);
            }
        }
    }
}
