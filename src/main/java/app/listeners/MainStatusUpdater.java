package app.listeners;

import com.panasonic.oraldoltz.R;

import app.course.BrushingCourse;
import app.course.SoundSettingsManager;
import jp.zennolor.teeth.doltz.activity.MainActivity;
import ui.notification.TimerCardFragment;

/**
 * Runnable that applies one device status snapshot to the timer card. All values are fixed at
 * construction, so run() shows the state as it was when the update was posted.
 */
public final class MainStatusUpdater implements Runnable {
    public final MainActivity activity;
    public final int batteryLevel;
    public final int batteryPercent;
    public final String text;
    public final int pointValue;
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
        TimerCardFragment fragment = this.activity.getTimerCardFragment();
        // Visibility 0 is View.VISIBLE. -1 shows the empty icon, 1 shows ic_batt_2, 2 shows
        // ic_batt_1 and 3 shows full. Any other level leaves the icon as it was.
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
        // While fragment.h() returns null, nothing below runs. The battery icon above is still
        // updated.
        if (fragment.h() != null) {
            // At 5 or below the course name is hidden (4 is View.INVISIBLE, which keeps its layout
            // space) and showMode gets batteryPercent. Values 6 and 7 change neither the name nor
            // the mode.
            if (this.batteryPercent <= 5) {
                fragment.courseNameText.setVisibility(4);
                fragment.showMode(this.batteryPercent);
            } else if (this.batteryPercent >= 8) {
                fragment.courseNameText.setVisibility(0);
                SoundSettingsManager manager = SoundSettingsManager.getInstance(fragment.h().getApplicationContext());
                BrushingCourse course = null;
                // courseType 1 to 3 picks course1 to course3. Any other value leaves course null,
                // so the name text keeps its old content.
                if (this.courseType == 1) {
                    course = manager.course1;
                } else if (this.courseType == 2) {
                    course = manager.course2;
                } else if (this.courseType == 3) {
                    course = manager.course3;
                }
                if (course != null) {
                    // Only courses with a mode of 6 or above show their name
                    if (6 > course.mode) {
                        fragment.courseNameText.setText("");
                    } else {
                        fragment.courseNameText.setText(course.name);
                    }
                }
                // In this branch showMode is given pointValue, not batteryPercent.
                fragment.showMode(this.pointValue);
            }
            // The cards are redrawn only when the course changes, so repeated updates for the same
            // course leave them alone. courseType 1 highlights course0Card, 2 highlights
            // course1Card, 3 highlights course2Card, and anything else shows all three unselected.
            if (fragment.selectedCourse != this.courseType) {
                fragment.selectedCourse = this.courseType;
                fragment.course0Card.setVisibility(0);
                fragment.course1Card.setVisibility(0);
                fragment.course2Card.setVisibility(0);
                if (this.courseType == 1) {
                    fragment.course0Card.setImageResource(R.drawable.ic_course_0_card_selected);
                    fragment.course1Card.setImageResource(R.drawable.ic_course_1_card_unselected);
                    fragment.course2Card.setImageResource(R.drawable.ic_course_2_card_unselected);
                } else if (this.courseType == 2) {
                    fragment.course0Card.setImageResource(R.drawable.ic_course_0_card_unselected);
                    fragment.course1Card.setImageResource(R.drawable.ic_course_1_card_selected);
                    fragment.course2Card.setImageResource(R.drawable.ic_course_2_card_unselected);
                } else if (this.courseType == 3) {
                    fragment.course0Card.setImageResource(R.drawable.ic_course_0_card_unselected);
                    fragment.course1Card.setImageResource(R.drawable.ic_course_1_card_unselected);
                    fragment.course2Card.setImageResource(R.drawable.ic_course_2_card_selected);
                } else {
                    fragment.course0Card.setImageResource(R.drawable.ic_course_0_card_unselected);
                    fragment.course1Card.setImageResource(R.drawable.ic_course_1_card_unselected);
                    fragment.course2Card.setImageResource(R.drawable.ic_course_2_card_unselected);
                }
            }
            // The status text is set on every run while h() is non-null, whatever the battery
            // percent.
            fragment.statusText.setText(this.text);
        }
    }
}
