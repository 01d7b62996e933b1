/*
 * Runnable that carries one status snapshot into the main screen's suggestion card fragment. run
 * always sets the battery icon first. Then, only while the fragment is attached to an activity, it
 * sets the mode label and course name, the three course-card images and the time text. Course
 * names come from the SoundSettingsManager singleton. The chosen course type is cached in the
 * fragment, so the card images are redrawn only when that type changes.
 */
package app.listeners;

import com.panasonic.oraldoltz.R;

import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.TimerCardFragment;

public final class MainStatusUpdater implements Runnable {
    public final MainActivity activity;
    /**
     * Codes -1, 1, 2 and 3 each pick a battery image. Any other value leaves the icon untouched.
     */
    public final int batteryLevel;
    /**
     * At 5 or below, this value itself is passed to updateModeLabel. At 8 or above, pointValue is
     * shown instead. Values 6 and 7 change neither customizeText nor the mode label.
     */
    public final int batteryPercent;
    public final String text;
    public final int pointValue;
    /**
     * 1, 2 and 3 select the sensitive, gum-care and custom course and the matching card. Any other
     * value shows all three cards unselected.
     */
    public final int courseType;

    public MainStatusUpdater(MainActivity activity, int i2, int i3, String str, int i4, int i5) {
        this.activity = activity;
        this.batteryLevel = i2;
        this.batteryPercent = i3;
        this.text = str;
        this.pointValue = i4;
        this.courseType = i5;
    }

    @Override
    public final void run() {
        TimerCardFragment fragment = this.activity.getSuggestionCardFragment();
        if (this.batteryLevel == -1) {
            fragment.batteryIcon.setVisibility(0);
            fragment.batteryIcon.setImageResource(R.drawable.ic_batt_enpty);
        } else if (this.batteryLevel == 1) {
            fragment.batteryIcon.setVisibility(0);
            fragment.batteryIcon.setImageResource(R.drawable.ic_batt_2);
        } else if (this.batteryLevel == 2) {
            fragment.batteryIcon.setVisibility(0);
            fragment.batteryIcon.setImageResource(R.drawable.ic_batt_1);
        } else if (this.batteryLevel == 3) {
            fragment.batteryIcon.setVisibility(0);
            fragment.batteryIcon.setImageResource(R.drawable.ic_batt_full);
        }
        // While fragment.getActivity() returns null, nothing below runs. The battery icon above is still
        // updated.
        if (fragment.getActivity() != null) {
            if (this.batteryPercent <= 5) {
                fragment.customizeText.setVisibility(4);
                fragment.updateModeLabel(this.batteryPercent);
            } else if (this.batteryPercent >= 8) {
                fragment.customizeText.setVisibility(0);
                SoundSettingsManager manager = SoundSettingsManager.getInstance(fragment.getActivity().getApplicationContext());
                BrushingCourse course = null;
                // The course type picks which stored course supplies the name. For any other type,
                // course stays null and customizeText keeps its previous text.
                if (this.courseType == 1) {
                    course = manager.modeSensitive;
                } else if (this.courseType == 2) {
                    course = manager.modeGumCare;
                } else if (this.courseType == 3) {
                    course = manager.modeCustom;
                }
                if (course != null) {
                    // Only courses with a mode of 6 or above show their name
                    if (6 > course.customModeNum) {
                        fragment.customizeText.setText("");
                    } else {
                        fragment.customizeText.setText(course.courseName);
                    }
                }
                fragment.updateModeLabel(this.pointValue);
            }
            // Comparing with the cached selectedCourse skips the redraw when the type is
            // unchanged. For example, two updates with type 2 set the card images only on the
            // first.
            if (fragment.selectedCourse != this.courseType) {
                fragment.selectedCourse = this.courseType;
                fragment.driveBox1.setVisibility(0);
                fragment.driveBox2.setVisibility(0);
                fragment.driveBox3.setVisibility(0);
                if (this.courseType == 1) {
                    fragment.driveBox1.setImageResource(R.drawable.ic_course_0_card_selected);
                    fragment.driveBox2.setImageResource(R.drawable.ic_course_1_card_unselected);
                    fragment.driveBox3.setImageResource(R.drawable.ic_course_2_card_unselected);
                } else if (this.courseType == 2) {
                    fragment.driveBox1.setImageResource(R.drawable.ic_course_0_card_unselected);
                    fragment.driveBox2.setImageResource(R.drawable.ic_course_1_card_selected);
                    fragment.driveBox3.setImageResource(R.drawable.ic_course_2_card_unselected);
                } else if (this.courseType == 3) {
                    fragment.driveBox1.setImageResource(R.drawable.ic_course_0_card_unselected);
                    fragment.driveBox2.setImageResource(R.drawable.ic_course_1_card_unselected);
                    fragment.driveBox3.setImageResource(R.drawable.ic_course_2_card_selected);
                } else {
                    fragment.driveBox1.setImageResource(R.drawable.ic_course_0_card_unselected);
                    fragment.driveBox2.setImageResource(R.drawable.ic_course_1_card_unselected);
                    fragment.driveBox3.setImageResource(R.drawable.ic_course_2_card_unselected);
                }
            }
            // The time text is set on every run while the fragment is attached, whether or not the
            // course changed.
            fragment.timeText.setText(this.text);
        }
    }
}
